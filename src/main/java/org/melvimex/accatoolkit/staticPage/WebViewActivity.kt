/*
 * Opens the required url argument in a WebView with JavaScript enabled.
 */
package org.melvimex.accatoolkit.staticPage

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.os.Bundle
import android.webkit.WebView
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.bindView

@MakeActivityStarter
class WebViewActivity : BaseActivity() {
    @Arg
    lateinit var url: String

    val wv by bindView<WebView>(R.id.wv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        wv.settings.javaScriptEnabled = true
        // No WebViewClient is set, so link navigation follows the WebView's default handling.
        wv.loadUrl(url)
    }
}
