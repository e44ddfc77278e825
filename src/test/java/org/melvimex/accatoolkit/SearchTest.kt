/*
 * Robolectric tests of search and page display. The first test types into the search activity's
 * bar and follows the results as the query narrows. It checks that the matched word in a title is
 * coloured red, that tapping a result opens the page with the query words split apart, and that
 * clearing the bar empties the list. The second test builds the static page and web view
 * activities directly and checks the URL each one loads and the highlighting script run after a
 * delay.
 */
package org.melvimex.accatoolkit

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.melvimex.accatoolkit.home.HomeFragment
import org.melvimex.accatoolkit.search.SearchActivity
import org.melvimex.accatoolkit.staticPage.StaticPageActivity
import org.melvimex.accatoolkit.staticPage.StaticPageActivityStarter
import org.melvimex.accatoolkit.staticPage.StaticPageFragment
import org.melvimex.accatoolkit.staticPage.WebViewActivity
import org.melvimex.accatoolkit.staticPage.WebViewActivityStarter
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun searchNarrowsHighlightsAndOpensThePageWithItsQueries() {
        val main = signedInStart()
        // The home fragment replaces the splash content asynchronously, so the test waits before
        // reaching its search icon.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.content) is HomeFragment }
        (main.supportFragmentManager.findFragmentById(R.id.content) as HomeFragment).ivSearch.performClick()
        val search = next<SearchActivity>(main)

        search.searchBar.setText("choc")
        // "choc" matches three titles; comparing as a set ignores the order of the results.
        waitUntil { search.rv.childCount == 3 }
        assertEquals(setOf("Sommaire", "Arrêt cardiaque", "Choc cardiogénique"), search.rv.texts().toSet())
        // The two spaces between the words still yield exactly two queries on the opened page, so
        // empty words are dropped.
        search.searchBar.setText("choc  persiste")
        waitUntil { search.rv.texts() == listOf("Choc cardiogénique") }
        val title = (search.rv.getChildAt(0) as TextView).text as Spanned
        // single() requires exactly one coloured span in the title, and it must cover only "Choc".
        val red = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, red.foregroundColor)
        assertEquals("Choc", title.substring(title.getSpanStart(red), title.getSpanEnd(red)))

        search.rv.getChildAt(0).performClick()
        val page = next<StaticPageActivity>(search)
        assertEquals("shock.html", page.page)
        // The queries reach the page already split into words.
        assertArrayEquals(arrayOf("choc", "persiste"), page.queries)

        search.searchBar.setText("")
        // An empty query shows no results at all.
        waitUntil { search.rv.childCount == 0 }
    }

    @Test
    fun staticPageLoadsItsUrlAndHighlightsEachQuery() {
        val main = signedInStart()
        val page = Robolectric.buildActivity(StaticPageActivity::class.java,
                StaticPageActivityStarter.getIntent(main, "shock.html", arrayOf("choc"))).setup().get()
        val wv = (page.supportFragmentManager.findFragmentById(R.id.content) as StaticPageFragment).wv
        // The page is loaded through index.html, with the language as a query parameter and the
        // file name as the fragment.
        assertEquals("http://localhost:8080/index.html?lang=fr#shock.html", shadowOf(wv).lastLoadedUrl)
        // Advances the main looper's clock by 300 ms so the delayed highlighting script has run;
        // it passes each query through its fold function.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(shadowOf(wv).lastEvaluatedJavascript.contains("var word = fold('choc');"))
        // The page left within the delay: nothing is highlighted
        Robolectric.buildActivity(StaticPageActivity::class.java,
                StaticPageActivityStarter.getIntent(main, "shock.html", arrayOf("choc"))).setup().destroy()
        // No assertion follows: this passes as long as the delayed callback does not fail once its
        // page is destroyed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        val web = Robolectric.buildActivity(WebViewActivity::class.java,
                WebViewActivityStarter.getIntent(main, "http://localhost:8080/index.html")).setup().get()
        // WebViewActivity loads the URL it is given unchanged.
        assertEquals("http://localhost:8080/index.html", shadowOf(web.wv).lastLoadedUrl)
    }
}
