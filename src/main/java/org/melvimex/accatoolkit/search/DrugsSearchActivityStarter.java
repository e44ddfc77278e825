/*
 * Makes the launch Intent for DrugsSearchActivity, with no extras, and starts it as is or with the
 * caller's flags added by startWithFlags. The bodies of fill and save are empty, so nothing is
 * passed in or kept across recreation.
 */
package org.melvimex.accatoolkit.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class DrugsSearchActivityStarter {

  public static Intent getIntent(Context context) {
    return new Intent(context, DrugsSearchActivity.class);
  }

  public static void start(Context context) {
    context.startActivity(getIntent(context));
  }

  public static void startWithFlags(Context context, int flags) {
    Intent intent = getIntent(context);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  public static void fill(DrugsSearchActivity targetInstance, Bundle savedInstanceState) {
  }

  public static void save(DrugsSearchActivity targetInstance, Bundle outState) {
  }

}
