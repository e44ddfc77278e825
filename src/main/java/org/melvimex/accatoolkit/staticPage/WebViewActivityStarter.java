/*
 * Hands a URL string to WebViewActivity through its launch Intent and keeps it through recreation.
 * getIntent builds the Intent that start and startWithFlags launch. fill sets url from a saved
 * Bundle if one is present, otherwise from the Intent, and save writes it back.
 */
package org.melvimex.accatoolkit.staticPage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class WebViewActivityStarter {
  private static final String URL_KEY =
      "org.melvimex.accatoolkit.staticPage.urlStarterKey";

  public static void fill(WebViewActivity targetInstance, Bundle savedInstanceState) {
    final Intent intent = targetInstance.getIntent();
    if (savedInstanceState != null && savedInstanceState.containsKey(URL_KEY)) {
      targetInstance.url = savedInstanceState.getString(URL_KEY);
    } else if (intent.hasExtra(URL_KEY)) {
      targetInstance.url = intent.getStringExtra(URL_KEY);
    }
  }

  public static void save(WebViewActivity targetInstance, Bundle outState) {
    // A null url is stored under the key, so the next fill restores null instead of the Intent's
    // value.
    outState.putString(URL_KEY, targetInstance.url);
  }

  public static Intent getIntent(Context context, String url) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra(URL_KEY, url);
    return intent;
  }

  public static void start(Context context, String url) {
    context.startActivity(getIntent(context, url));
  }

  public static void startWithFlags(Context context, String url, int flags) {
    Intent intent = getIntent(context, url);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

}
