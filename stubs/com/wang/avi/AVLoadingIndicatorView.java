// Stand-in for com.wang.avi's AVLoadingIndicatorView, which the registry does not serve: a plain
// spinning progress indicator in the given colour, whatever indicator style is named.
package com.wang.avi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

  /**
   * Has no XML-inflation constructor, unlike the library's class.
   */
  public AVLoadingIndicatorView(Context context) {
    super(context);
    setIndeterminate(true);
  }

  /** The named animation style is not drawn; every indicator spins the same way. */
  public void setIndicator(String indicatorName) {
  }

  public void setIndicatorColor(int color) {
    setIndeterminateTintList(ColorStateList.valueOf(color));
  }
}
