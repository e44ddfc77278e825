/*
 * Creates and starts the Intent for SplashScreenActivity, which carries no extras. startWithFlags
 * first adds the given Intent flags. The bodies of fill and save are empty, so the activity
 * restores no state through this class.
 */
package org.melvimex.accatoolkit.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class SplashScreenActivityStarter {

  public static Intent getIntent(Context context) {
    return new Intent(context, SplashScreenActivity.class);
  }

  public static void start(Context context) {
    context.startActivity(getIntent(context));
  }

  public static void startWithFlags(Context context, int flags) {
    Intent intent = getIntent(context);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  public static void fill(SplashScreenActivity targetInstance, Bundle savedInstanceState) {
  }

  public static void save(SplashScreenActivity targetInstance, Bundle outState) {
  }

}
