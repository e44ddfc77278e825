/*
 * Hosts the app's screens as fragments swapped into a content container under a shared toolbar,
 * plus a start-side drawer listing the entries of the menu string array. onCreate wires the views,
 * subscribes to language changes from the language button and shows HomeFragment. Each replace
 * call restyles the toolbar: white with a dark menu icon and a language button on HomeFragment,
 * accent-coloured with a white icon elsewhere. It also hides the notes and favourites buttons,
 * which handleFavNotesIcons shows again for a given page. A language change stores the locale,
 * applies it, calls Data.saveLanguage and refreshes the flag.
 */
package org.melvimex.accatoolkit

import activitystarter.MakeActivityStarter
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.Page
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.Helper
import org.melvimex.accatoolkit.helpers.StorageHelper
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.home.HomeFragment
import org.melvimex.accatoolkit.ui.FavouritesButton
import org.melvimex.accatoolkit.ui.LanguageButton
import org.melvimex.accatoolkit.ui.NotesButton
import java.util.Locale

@MakeActivityStarter
class MainActivity : BaseActivity(), View.OnClickListener {

    val cl: CoordinatorLayout by bindView(R.id.cl)
    val drawer: DrawerLayout by bindView(R.id.drawer_layout)
    val clToolbar: ConstraintLayout by bindView(R.id.clToolbar)
    val languageBtn: LanguageButton by bindView(R.id.languageBtn)
    val notesBtn: NotesButton by bindView(R.id.notesBtn)
    val favBtn: FavouritesButton by bindView(R.id.favBtn)
    /**
     * setLanguage copies the toolbar's current constraints and setNotes takes them from the
     * toolbar_notes layout; both are filled once in onCreate.
     */
    val setLanguage = ConstraintSet()
    val setNotes = ConstraintSet()
    val ivClose: ImageView by bindView(R.id.ivClose)
    val rvDrawer: RecyclerView by bindView(R.id.rvDrawer)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setLanguage.clone(clToolbar)
        setNotes.clone(this, R.layout.toolbar_notes)
        // Every language emitted by the button runs the same steps as a tap in onClick, and the
        // subscription is kept in disposables.
        disposables.add(languageBtn.langUpdate
                .subscribe {
                    StorageHelper.storeLocale(it)
                    setLanguage(it)
                    Data.saveLanguage()
                    languageBtn.updateFlag()
                })
        ivClose.setOnClickListener(this)
        rvDrawer.adapter = MenuAdapter().apply {
            submitList(resources.getStringArray(R.array.menu).toMutableList())
        }
        rvDrawer.layoutManager = LinearLayoutManager(this)
        // The first screen is shown with a null title.
        replace(HomeFragment(),null)
    }

    fun replace(frag: Fragment, title: String?) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, frag)
            .commit()
        val isHome = frag is HomeFragment
        // Starts a delayed transition on the toolbar, so the visibility changes below animate.
        TransitionManager.beginDelayedTransition(clToolbar)
        languageBtn.visibility = if (isHome) View.VISIBLE else View.GONE
        toolbarTitle(title)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, if (isHome) android.R.color.white else R.color.colorAccent))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar takes the toolbar colour only on API 21 and above.
            window.statusBarColor = ContextCompat.getColor(this, if (isHome) android.R.color.white else R.color.colorAccent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On home the light-status-bar flag is added for dark icons on white; any other
                // screen sets the flags to 0, which clears every flag and gives light icons on the
                // accent colour.
                window.decorView.systemUiVisibility = if (isHome) window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
            }
        }
        toolbar.setNavigationIcon(if (isHome) R.drawable.ic_menu_icon else R.drawable.ic_menu_icon_white)
        // Every replacement resets the notes and favourites buttons and the title padding, so a
        // page must then be passed to handleFavNotesIcons to show them again.
        notesBtn.visibility = View.GONE
        favBtn.visibility = View.GONE
        tvTitle?.setPadding(0,0,0,0)
    }

    fun handleFavNotesIcons(page:Page) {
        TransitionManager.beginDelayedTransition(cl)
        // A page whose url contains "toc.html" gets no notes or favourites buttons.
        notesBtn.visibility = if (!page.url.contains("toc.html")) View.VISIBLE else View.GONE
        favBtn.visibility = if (!page.url.contains("toc.html")) View.VISIBLE else View.GONE
        favBtn.updateImage(page)
        notesBtn.currentPage = page
        val viewSize = Helper.actionBarSize(this)
        // Non-toc pages pad the title by the action bar size on both sides, e.g. 56 gives
        // (56,0,56,0), so it stays centred between the two buttons; toc pages get zero padding.
        tvTitle?.setPadding(if (!page.url.contains("toc.html")) viewSize else 0,0,if (page.url.contains("toc.html")) 0 else viewSize,0)
    }

    override fun onResume() {
        super.onResume()
        notesBtn.updateImage()
    }

    override fun onClick(v: View) {
        if (v==languageBtn) {
            // Toggles the language: French becomes English, and any other stored locale becomes
            // French.
            val localeToSet = if (StorageHelper.getLocale()== Locale.FRENCH) Locale.ENGLISH else Locale.FRENCH
            setLanguage(localeToSet)
            StorageHelper.storeLocale(localeToSet)
            Data.saveLanguage()
            languageBtn.updateFlag()
        } else if (v==ivClose){
            drawer.closeDrawer(Gravity.START)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is reported as handled, but only the home button opens the drawer.
        if (item.itemId == android.R.id.home) drawer.openDrawer(Gravity.START)
        return true
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START)
        else super.onBackPressed()
    }


    /**
     * Rows are compared by string equality, so two identical menu labels count as the same item.
     */
    inner class MenuAdapter : ListAdapter<String,MenuAdapter.MenuItemHolder>(object : DiffUtil.ItemCallback<String>(){
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem==newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem==newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MenuItemHolder(LayoutInflater.from(this@MainActivity).inflate(R.layout.item_menu, parent, false))


        override fun onBindViewHolder(holder: MenuItemHolder, position: Int) {
            holder.bind(getItem(position))
        }


        inner class MenuItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The item_menu root must be a TextView, or this cast throws.
             */
            private val tv get() = itemView as TextView
            fun bind(s: String) {
                tv.text = s
            }

            init {
                // The listener is set once when the holder is created, not in bind, so rebinding a
                // recycled holder adds no more listeners.
                itemView.setOnClickListener(MenuItemClickListener(this))
            }
        }

    }

}
