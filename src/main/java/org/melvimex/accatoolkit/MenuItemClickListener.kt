/*
 * Closes the drawer first, whichever row was tapped, then either swaps in the row's fragment or,
 * for a position with no fragment, signs out. Positions 0 to 4 are the section fragments and 5 to
 * 8 the four static pages; 9, and any other value, takes the log-out branch.
 */
package org.melvimex.accatoolkit

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.melvimex.accatoolkit.drugs.DrugsRecommandationFragment
import org.melvimex.accatoolkit.favourites.FavouritesFragment
import org.melvimex.accatoolkit.helpers.StorageHelper
import org.melvimex.accatoolkit.home.HomeFragment
import org.melvimex.accatoolkit.notes.NotesFragment
import org.melvimex.accatoolkit.onboarding.SplashScreenActivityStarter
import org.melvimex.accatoolkit.staticPage.StaticPageFragment
import org.melvimex.accatoolkit.staticPage.StaticPageFragmentStarter
import org.melvimex.accatoolkit.summary.SummaryFragment

/**
 * Opens the drawer row's entry, by its position in R.array.menu, titled with the row's label.
 */
class MenuItemClickListener(private val holder: RecyclerView.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        // The cast means this listener only works on rows inside MainActivity, whose drawer and
        // replace it needs.
        val activity = v.context as MainActivity
        activity.drawer.closeDrawer(Gravity.START)
        val fragment = when (holder.adapterPosition) {
            0 -> HomeFragment()
            1 -> SummaryFragment()
            2 -> DrugsRecommandationFragment()
            3 -> FavouritesFragment()
            4 -> NotesFragment()
            5 -> StaticPageFragmentStarter.newInstance(StaticPageFragment.PAGE_PREFACE)
            6 -> StaticPageFragmentStarter.newInstance(StaticPageFragment.PAGE_ACKNOWLEDGEMENT)
            7 -> StaticPageFragmentStarter.newInstance(StaticPageFragment.PAGE_COPYRIGHTS)
            8 -> StaticPageFragmentStarter.newInstance(StaticPageFragment.PAGE_CONTACT)
            else -> null
        }
        // The clicked view must be a TextView; its text, such as Drugs for row 2, becomes the
        // toolbar title.
        if (fragment != null) activity.replace(fragment, (v as TextView).text.toString())
        else {
            // Log out: the splash, as a new task, then shows the login
            StorageHelper.clearUser()
            // CLEAR_TASK with NEW_TASK removes every activity of the task, so back cannot return
            // to the signed-out main screen.
            SplashScreenActivityStarter.startWithFlags(activity, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}
