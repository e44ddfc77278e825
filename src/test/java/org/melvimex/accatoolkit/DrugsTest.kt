/*
 * Checks the drugs section, each test reached through drugsSection: the home screen's drugs
 * button, then three category rows that each hold a nested list of subcategory rows. The tests
 * cover section order and contents, surviving a view rebuild, opening lists and entries from those
 * rows, and narrowing the drug search word by word.
 */
package org.melvimex.accatoolkit

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.melvimex.accatoolkit.drugs.DrugsListActivity
import org.melvimex.accatoolkit.drugs.DrugsRecommandationFragment
import org.melvimex.accatoolkit.home.HomeFragment
import org.melvimex.accatoolkit.search.DrugsSearchActivity
import org.melvimex.accatoolkit.staticPage.StaticPageActivity
import org.melvimex.accatoolkit.staticPage.StaticPageFragment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrugsTest {

    private fun drugsSection(): Pair<MainActivity, DrugsRecommandationFragment> {
        val main = signedInStart()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.content) is HomeFragment }
        (main.supportFragmentManager.findFragmentById(R.id.content) as HomeFragment).btnDrugs.performClick()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.content) is DrugsRecommandationFragment }
        val fragment = main.supportFragmentManager.findFragmentById(R.id.content) as DrugsRecommandationFragment
        // Three is the number of distinct categories among the six bundled drugs.
        waitUntil { fragment.rv.childCount == 3 }
        return main to fragment
    }

    /**
     * Picks the i-th laid-out section row, not an adapter position, and returns its nested list.
     */
    private fun RecyclerView.section(i: Int) = getChildAt(i).findViewById<RecyclerView>(R.id.rvDrugs)

    @Test
    fun sectionsListCategoriesWithAllAndSubCategoryRows() {
        val (main, fragment) = drugsSection()
        // Sections come out alphabetical, although Data.drugs lists the Vasopresseurs drugs first.
        assertEquals(listOf("Antiarythmiques", "Anticoagulants", "Vasopresseurs"),
                fragment.rv.rows().map { it.findViewById<TextView>(R.id.tvSection).text.toString() })
        // Each section starts with All, then its subcategories; Anticoagulants shows All alone.
        assertEquals(listOf(listOf("All", "Classe I", "Classe III"), listOf("All"), listOf("All", "Catecholamines")),
                (0..2).map { fragment.rv.section(it).texts() })
        // The view made again for the same fragment: the same sections, once each
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(3, fragment.rv.adapter!!.itemCount)
    }

    @Test
    fun rowsOpenSortedListsAndDrugEntries() {
        val (main, fragment) = drugsSection()
        // Row 1 of the Vasopresseurs section is Catecholamines, which lists Adrenaline and
        // Noradrenaline; the screen is titled with the category, not the subcategory.
        fragment.rv.section(2).getChildAt(1).performClick()
        val list = next<DrugsListActivity>(main)
        waitUntil { list.rv.childCount == 2 }
        assertEquals(listOf("Adrenaline", "Noradrenaline"), list.rv.texts())
        assertEquals("Vasopresseurs", list.tvTitle!!.text)

        // Row 0, All, lists the whole category, Vasopressine included, in name order.
        fragment.rv.section(2).getChildAt(0).performClick()
        val all = next<DrugsListActivity>(main)
        waitUntil { all.rv.childCount == 3 }
        assertEquals(listOf("Adrenaline", "Noradrenaline", "Vasopressine"), all.rv.texts())

        all.rv.getChildAt(2).performClick()
        val entry = next<StaticPageActivity>(all)
        val page = entry.supportFragmentManager.findFragmentById(R.id.content) as StaticPageFragment
        // The entry loads the local server's index.html with drugs=yes, lang=fr and the drug name
        // as the fragment.
        assertEquals("http://localhost:8080/index.html?drugs=yes&lang=fr#Vasopressine", shadowOf(page.wv).lastLoadedUrl)
    }

    @Test
    fun drugSearchNarrowsWithEachWordAndOpensAResult() {
        val (main, fragment) = drugsSection()
        fragment.tvSearch.performClick()
        val search = next<DrugsSearchActivity>(main)
        // Matching ignores case, so ADR finds both names containing adr.
        search.searchBar.setText("ADR")
        waitUntil { search.rv.texts() == listOf("Adrenaline", "Noradrenaline") }
        // Every word must match, so nor removes Adrenaline.
        search.searchBar.setText("adr nor")
        waitUntil { search.rv.texts() == listOf("Noradrenaline") }
        search.rv.getChildAt(0).performClick()
        assertEquals("Noradrenaline", next<StaticPageActivity>(search).page)
        // A lone space gives no words and empties the list.
        search.searchBar.setText(" ")
        waitUntil { search.rv.childCount == 0 }
    }
}
