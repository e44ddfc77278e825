/*
 * Hosts a static page in a fragment and keeps the toolbar's notes and favourites buttons in step
 * with the page being shown. onCreate first clears both buttons with onPage(null) and then inserts
 * the fragment with the page and queries arguments. The fragment calls onPage back each time it
 * has parsed a loaded page. onResume refreshes the notes image.
 */
package org.melvimex.accatoolkit.staticPage

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.os.Bundle
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Page
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.helpers.logd
import org.melvimex.accatoolkit.ui.FavouritesButton
import org.melvimex.accatoolkit.ui.NotesButton

@MakeActivityStarter
class StaticPageActivity : BaseActivity() {

    @Arg
    lateinit var page: String

    @Arg(optional = true)
    var queries: Array<String>? = null

    val notesBtn: NotesButton by bindView(R.id.notesBtn)

    val favBtn: FavouritesButton by bindView(R.id.favBtn)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_static_page)
        logd("Queries", "Frag $queries")
        toolbarTitle(R.string.app_name)
        // Both buttons start with no page until the fragment reports its first parsed page.
        onPage(null)
        // replace, rather than add, swaps out any fragment already in the container when onCreate
        // runs again.
        supportFragmentManager.beginTransaction().replace(R.id.content, StaticPageFragmentStarter.newInstance(page, queries)).commit()
    }

    fun onPage(page: Page?) {
        notesBtn.currentPage = page
        favBtn.updateImage(page)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the image each time the activity comes back to the foreground.
        notesBtn.updateImage()
    }
}
