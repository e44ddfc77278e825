/*
 * Creates StaticPageFragment instances with a page string and an optional query array in their
 * arguments Bundle, and restores both through recreation. fill reads each value from saved state
 * first and otherwise from the arguments; save writes both to outState. The key strings match
 * StaticPageActivityStarter's.
 */
package org.melvimex.accatoolkit.staticPage;

import android.os.Bundle;

public final class StaticPageFragmentStarter {
  private static final String PAGE_KEY =
      "org.melvimex.accatoolkit.staticPage.pageStarterKey";

  private static final String QUERIES_KEY =
      "org.melvimex.accatoolkit.staticPage.queriesStarterKey";

  public static void fill(StaticPageFragment targetInstance, Bundle savedInstanceState) {
    // Arguments are null if setArguments was never called on the fragment, so each fallback branch
    // checks for null before reading.
    final Bundle arguments = targetInstance.getArguments();
    if (savedInstanceState != null && savedInstanceState.containsKey(PAGE_KEY)) {
      targetInstance.page = savedInstanceState.getString(PAGE_KEY);
    } else if (arguments != null && arguments.containsKey(PAGE_KEY)) {
      targetInstance.page = arguments.getString(PAGE_KEY);
    }
    if (savedInstanceState != null && savedInstanceState.containsKey(QUERIES_KEY)) {
      targetInstance.setQueries(savedInstanceState.getStringArray(QUERIES_KEY));
    } else if (arguments != null && arguments.containsKey(QUERIES_KEY)) {
      targetInstance.setQueries(arguments.getStringArray(QUERIES_KEY));
    }
  }

  public static void save(StaticPageFragment targetInstance, Bundle outState) {
    outState.putString(PAGE_KEY, targetInstance.page);
    // Both keys are written even when null, so the next fill reads saved state and skips the
    // arguments.
    outState.putStringArray(QUERIES_KEY, targetInstance.getQueries());
  }

  public static StaticPageFragment newInstance(String page, String[] queries) {

    StaticPageFragment fragment = new StaticPageFragment();
    Bundle args = new Bundle();
    args.putString(PAGE_KEY, page);
    args.putStringArray(QUERIES_KEY, queries);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * QUERIES_KEY is left out of the arguments, so fill sets no queries unless saved state holds
   * them.
   */
  public static StaticPageFragment newInstance(String page) {

    StaticPageFragment fragment = new StaticPageFragment();
    Bundle args = new Bundle();
    args.putString(PAGE_KEY, page);
    fragment.setArguments(args);
    return fragment;
  }

}
