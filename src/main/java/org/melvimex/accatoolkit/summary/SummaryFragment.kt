/*
 * Shows a WebView loading a local index page, with the current language as its query string, and
 * reacts to every `.html` resource the page loads. For each such URL, `parsePage` fetches the same
 * page again with Jsoup on an IO thread. It reads the `data-label` attribute and the file name
 * into a `Page`. That `Page` is handed on the main thread to `MainActivity.handleFavNotesIcons`,
 * so the activity can update its icons for the page now shown.
 */
package org.melvimex.accatoolkit.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.melvimex.accatoolkit.MainActivity
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Page
import org.melvimex.accatoolkit.entities.BaseFragment
import org.melvimex.accatoolkit.helpers.Helper
import org.melvimex.accatoolkit.helpers.logd
import org.melvimex.accatoolkit.helpers.subscribeAutoDispose
import org.jsoup.Jsoup

class SummaryFragment : BaseFragment() {

    /**
     * Casts the fragment's root view, so it only works between `onCreateView` and view
     * destruction, and only while the layout's root is a WebView.
     */
    val wv: WebView
        get() = view as WebView

    val baseUrl = "http://localhost:8080/"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_summary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wv.settings.javaScriptEnabled = true
        wv.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                logd("JS", "onLoadResource $url")
                // Scripts, images and other non-HTML resources pass through without any fetch.
                if (url != null && url.endsWith(".html")) {
                    parsePage(url).subscribeAutoDispose(
                            {
                                (activity as? MainActivity)?.handleFavNotesIcons(it)
                            },
                            {
                                // Fetch or parse failures are only printed, so the activity keeps
                                // its previous icon state.
                                it.printStackTrace()
                            }
                    )
                }
            }
        }
        logd("Url", "${baseUrl}index.html?${Helper.lang()}")
        wv.loadUrl("${baseUrl}index.html?${Helper.lang()}")
    }

    fun parsePage(url: String): Observable<Page> {
        return Observable.fromCallable {
            Page(Jsoup.connect(url).get().select("div[data-label]").attr("data-label"), url.substringAfterLast("/"))
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
