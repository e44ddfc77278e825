/*
 * Creates a HomeFragment with no arguments. The bodies of fill and save are empty, so no state
 * passes through them.
 */
package org.melvimex.accatoolkit.home;

import android.os.Bundle;

public final class HomeFragmentStarter {

  public static HomeFragment newInstance() {
    return new HomeFragment();
  }

  public static void fill(HomeFragment targetInstance, Bundle savedInstanceState) {
  }

  public static void save(HomeFragment targetInstance, Bundle outState) {
  }

}
