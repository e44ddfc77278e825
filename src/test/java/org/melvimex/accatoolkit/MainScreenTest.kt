/*
 * Checks MainActivity: the drawer rows and the titles they set, closing the drawer by ivClose and
 * by back, logging out, the language switch, and the notes and favourite buttons of the toolkit
 * web page. content waits until R.id.content holds a fragment of the wanted type and returns it.
 */
package org.melvimex.accatoolkit

import android.content.Intent
import android.view.Gravity
import android.view.View
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.drugs.DrugsRecommandationFragment
import org.melvimex.accatoolkit.helpers.StorageHelper
import org.melvimex.accatoolkit.home.HomeFragment
import org.melvimex.accatoolkit.onboarding.LoginActivity
import org.melvimex.accatoolkit.onboarding.SplashScreenActivity
import org.melvimex.accatoolkit.staticPage.StaticPageFragment
import org.melvimex.accatoolkit.summary.SummaryFragment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private inline fun <reified T> MainActivity.content(): T {
        waitUntil { supportFragmentManager.findFragmentById(R.id.content) is T }
        return supportFragmentManager.findFragmentById(R.id.content) as T
    }

    /** Lets the drawer's animation run, as drawing frames would. */
    private fun MainActivity.drawerSettles(open: Boolean) = waitUntil {
        // Each call advances the drawer's settling; the loop ends once its open state matches.
        drawer.computeScroll()
        drawer.isDrawerOpen(Gravity.START) == open
    }

    private fun MainActivity.openMenu(position: Int) {
        // The home item goes straight to onOptionsItemSelected, and the drawer must then open.
        onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        drawerSettles(true)
        // The row must already be laid out, or the !! fails.
        rvDrawer.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        drawerSettles(false)
    }

    @Test
    fun menuOpensFragmentsStaticPagesAndLogsOut() {
        val main = signedInStart()
        main.openMenu(2)
        main.content<DrugsRecommandationFragment>()
        // The title is the tapped row's label, here Drugs for position 2.
        assertEquals("Drugs", main.tvTitle!!.text)

        main.openMenu(5)
        // Position 5 opens the preface static page.
        assertEquals(StaticPageFragment.PAGE_PREFACE, main.content<StaticPageFragment>().page)
        assertEquals("Preface", main.tvTitle!!.text)

        // ivClose and back close the drawer
        main.drawer.openDrawer(Gravity.START)
        main.drawerSettles(true)
        main.ivClose.performClick()
        main.drawerSettles(false)
        main.drawer.openDrawer(Gravity.START)
        main.drawerSettles(true)
        // Back with the drawer open only closes it; the activity keeps running.
        main.onBackPressed()
        main.drawerSettles(false)
        assertFalse(main.isFinishing)

        // Position 9 has no fragment, so it signs out and restarts at the splash with CLEAR_TASK;
        // the splash, with no user left, goes on to login.
        main.openMenu(9)
        assertFalse(StorageHelper.isAuthenticated())
        assertTrue(shadowOf(main).peekNextStartedActivity().flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(next<LoginActivity>(next<SplashScreenActivity>(main)) is LoginActivity)
    }

    @Test
    fun languageSwitchChangesDrugsAndPages() {
        val main = signedInStart()
        assertEquals(View.VISIBLE, main.languageBtn.visibility)
        assertTrue(Data.drugs.any { it.name == "Vasopressine" })

        // Emitting English on langUpdate switches the stored locale, the drug names (Vasopressine
        // becomes Vasopressin), the page labels and the flag.
        main.languageBtn.langUpdate.onNext(Locale.ENGLISH)
        assertEquals(Locale.ENGLISH, StorageHelper.getLocale())
        assertTrue(Data.drugs.any { it.name == "Vasopressin" })
        assertTrue(Data.searchablePages.any { it.name == "Contents" })
        assertEquals(R.drawable.ic_uk_flag, shadowOf(main.languageBtn.ivFlag.drawable).createdFromResId)

        main.content<HomeFragment>().btnToolkit.performClick()
        // The toolkit page's url carries the chosen language as lang=en.
        assertEquals("http://localhost:8080/index.html?lang=en", shadowOf(main.content<SummaryFragment>().wv).lastLoadedUrl)
    }

    @Test
    fun toolkitPageShowsNotesAndFavouriteButtonsButNotOnToc() {
        val main = signedInStart()
        main.content<HomeFragment>().btnToolkit.performClick()
        val summary = main.content<SummaryFragment>()
        assertEquals("Toolkit", main.tvTitle!!.text)
        // The test calls the client's onLoadResource itself to report each page the web view
        // loads.
        val client = shadowOf(summary.wv).webViewClient

        // A French content page shows both buttons, and the notes button takes the page's label as
        // its current page name.
        client.onLoadResource(summary.wv, "http://localhost:8080/html/fr/shock.html")
        waitUntil { main.notesBtn.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.favBtn.visibility)
        assertEquals("Choc cardiogénique", main.notesBtn.currentPage!!.name)

        // The table of contents page hides both buttons.
        client.onLoadResource(summary.wv, "http://localhost:8080/html/fr/toc.html")
        waitUntil { main.notesBtn.visibility == View.GONE }
        assertEquals(View.GONE, main.favBtn.visibility)
    }
}
