/*
 * Passes a page string and an optional array of query strings into StaticPageActivity and restores
 * both through recreation. The three-argument getIntent sets both extras, and the two-argument one
 * sets only the page; start and startWithFlags wrap each. fill resolves the two values
 * independently, each from saved state first and then from the Intent, so page and queries can
 * come from different sources. save writes both values back, nulls included.
 */
package org.melvimex.accatoolkit.staticPage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class StaticPageActivityStarter {
  /**
   * The text matches PAGE_KEY in StaticPageFragmentStarter, so the activity's extras and the
   * fragment's arguments use the same key names.
   */
  private static final String PAGE_KEY =
      "org.melvimex.accatoolkit.staticPage.pageStarterKey";

  private static final String QUERIES_KEY =
      "org.melvimex.accatoolkit.staticPage.queriesStarterKey";

  public static void fill(StaticPageActivity targetInstance, Bundle savedInstanceState) {
    final Intent intent = targetInstance.getIntent();
    if (savedInstanceState != null && savedInstanceState.containsKey(PAGE_KEY)) {
      targetInstance.page = savedInstanceState.getString(PAGE_KEY);
    } else if (intent.hasExtra(PAGE_KEY)) {
      targetInstance.page = intent.getStringExtra(PAGE_KEY);
    }
    if (savedInstanceState != null && savedInstanceState.containsKey(QUERIES_KEY)) {
      // Queries go through setQueries here and getQueries in save, while page is read and written
      // directly as a field.
      targetInstance.setQueries(savedInstanceState.getStringArray(QUERIES_KEY));
    } else if (intent.hasExtra(QUERIES_KEY)) {
      targetInstance.setQueries(intent.getStringArrayExtra(QUERIES_KEY));
    }
  }

  public static void save(StaticPageActivity targetInstance, Bundle outState) {
    outState.putString(PAGE_KEY, targetInstance.page);
    // Both keys are always written, so after recreation fill never falls back to the Intent, even
    // when a value was null.
    outState.putStringArray(QUERIES_KEY, targetInstance.getQueries());
  }

  public static Intent getIntent(Context context, String page, String[] queries) {
    Intent intent = new Intent(context, StaticPageActivity.class);
    intent.putExtra(PAGE_KEY, page);
    intent.putExtra(QUERIES_KEY, queries);
    return intent;
  }

  public static void start(Context context, String page, String[] queries) {
    context.startActivity(getIntent(context, page, queries));
  }

  public static void startWithFlags(Context context, String page, String[] queries,
      int flags) {
    Intent intent = getIntent(context, page, queries);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  /**
   * This overload omits QUERIES_KEY, so fill leaves queries unset unless saved state holds them.
   */
  public static Intent getIntent(Context context, String page) {
    Intent intent = new Intent(context, StaticPageActivity.class);
    intent.putExtra(PAGE_KEY, page);
    return intent;
  }

  public static void start(Context context, String page) {
    context.startActivity(getIntent(context, page));
  }

  public static void startWithFlags(Context context, String page, int flags) {
    Intent intent = getIntent(context, page);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

}
