/*
 * Builds the Intent for LoginActivity with no extras and launches it, either directly or after
 * startWithFlags adds the caller's Intent flags. The bodies of fill and save are empty, so nothing
 * is kept across recreation.
 */
package org.melvimex.accatoolkit.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class LoginActivityStarter {

  public static Intent getIntent(Context context) {
    return new Intent(context, LoginActivity.class);
  }

  public static void start(Context context) {
    context.startActivity(getIntent(context));
  }

  public static void startWithFlags(Context context, int flags) {
    Intent intent = getIntent(context);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  public static void fill(LoginActivity targetInstance, Bundle savedInstanceState) {
  }

  public static void save(LoginActivity targetInstance, Bundle outState) {
  }

}
