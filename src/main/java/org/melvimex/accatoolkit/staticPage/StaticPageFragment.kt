/*
 * Shows a page in a WebView that loads index.html from a local server, with the page name after
 * the '#' and Helper.lang() in the query string. Each .html resource the WebView loads is fetched
 * again with Jsoup on an IO thread and turned into a Page. That Page is passed to the hosting
 * StaticPageActivity on the main thread. Search queries are highlighted by injecting search.js,
 * both after the first load and after each parsed page.
 */
package org.melvimex.accatoolkit.staticPage

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Page
import org.melvimex.accatoolkit.entities.BaseFragment
import org.melvimex.accatoolkit.helpers.Helper
import org.melvimex.accatoolkit.helpers.logd
import org.melvimex.accatoolkit.helpers.subscribeAutoDispose
import org.jsoup.Jsoup

@MakeActivityStarter
class StaticPageFragment : BaseFragment() {

    @Arg
    lateinit var page: String

    @Arg(optional = true)
    var queries: Array<String>? = null

    companion object {
        val PAGE_ACKNOWLEDGEMENT = "acknowledgement.html"
        val PAGE_COPYRIGHTS = "copyrights.html"
        val PAGE_PREFACE = "preface.html"
        val PAGE_CONTACT = "contact.html"
    }

    /**
     * Casts the fragment's root view, so it only works while the view exists and the layout's root
     * is a WebView.
     */
    val wv: WebView
        get() = view as WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_static_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("Page", page)

        // Needed for the page's own scripts and for the injected search.js.
        wv.settings.javaScriptEnabled = true


        wv.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                url?.let {
                    // Images, scripts and stylesheets also pass through onLoadResource; only .html
                    // URLs trigger a parse.
                    if (url.endsWith(".html")) {
                        // as? turns the callback into a no-op when the fragment is detached or
                        // hosted by another activity.
                        parsePage(url).subscribeAutoDispose({
                            (activity as? StaticPageActivity)?.onPage(it)
                            highlightQueries()
                        }, { it.printStackTrace() })
                    }
                }
            }
        }


        // Names without .html are drug entries with spaces removed, e.g. "Drug A" becomes "#DrugA"
        // after drugs=yes.
        if (page.endsWith(".html"))
            wv.loadUrl("http://localhost:8080/index.html?${Helper.lang()}#${page}")
        else
            wv.loadUrl("http://localhost:8080/index.html?drugs=yes&${Helper.lang()}#${page.replace(" ", "")}")

        // Also runs again for every parsed .html resource, so the same queries can be highlighted
        // several times.
        highlightQueries()

    }

    /**
     * Does nothing for null or empty queries. Otherwise it waits 300 ms, then runs search.js once
     * for each query, with WORD_TO_SEARCH replaced by the escaped query.
     */
    fun highlightQueries() {
        logd("Queries", "Frag $queries")
        queries?.let {
            if (it.isNotEmpty())
                // Delay so the page has time to render before the search script runs
                Handler(Looper.getMainLooper()).postDelayed({
                    // A page left within the delay has no view left to highlight.
                    if (view == null) return@postDelayed
                    queries!!.forEach {
                        logd("Queries", it)
                        val script = Helper.readAsset(context!!, "search.js").replace("WORD_TO_SEARCH", escapeForScript(it))
                        logd("Queries", script)
                        wv.evaluateJavascript(script) {}
                    }
                }, 300)
        }
    }

    private fun escapeForScript(text: String): String {
        val sb = StringBuilder()
        for (c in text) {
            if (c.isLetterOrDigit() || c == ' ') sb.append(c)
            else sb.append(String.format("\\u%04x", c.toInt()))
        }
        return sb.toString()
    }


    /**
     * Errors from the fetch reach the subscriber's error callback on the main thread.
     */
    fun parsePage(url: String): Observable<Page> {
        return Observable
                .fromCallable {
                    // Takes data-label from the first matching div, or an empty label if none
                    // matches; e.g. ".../preface.html" gives the name "preface.html".
                    Page(Jsoup.connect(url).get().select("div[data-label]")
                            .attr("data-label"), url.substringAfterLast("/"))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
