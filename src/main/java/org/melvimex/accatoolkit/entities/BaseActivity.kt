/*
 * Shared base for the app's activities: it restores and saves ActivityStarter arguments around the
 * lifecycle, makes the layout's toolbar the action bar with the up arrow acting as back, reports
 * each resume to AnalyticsHelper and disposes the subscriptions collected in disposables on
 * destroy. setLanguage switches both resource sets to a locale and then reloads the searchable
 * pages.
 */
package org.melvimex.accatoolkit.entities

import activitystarter.ActivityStarter
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.helpers.AnalyticsHelper
import org.melvimex.accatoolkit.helpers.bindView

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Cleared when the activity is destroyed.
     */
    val disposables = CompositeDisposable()

    /**
     * Looked up on first read, so read it only after setContentView.
     */
    val toolbar: Toolbar by bindView(R.id.toolbar)

    /**
     * Looked up on every read and may be null, so toolbarTitle does nothing on a layout without
     * tvTitle.
     */
    val tvTitle: TextView?
        get() = findViewById(R.id.tvTitle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStarter.fill(this, savedInstanceState)
    }

    /**
     * A layout with a toolbar gets it as the action bar, its own title hidden and its up arrow shown.
     */
    override fun setContentView(@LayoutRes layoutResID: Int) {
        super.setContentView(layoutResID)
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in setContentView arrives as android.R.id.home and is treated as
        // back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ActivityStarter.save(this, outState)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHelper.track(this)
    }

    override fun onDestroy() {
        // Disposes every subscription added so far; clear, unlike dispose, leaves the container
        // usable.
        disposables.clear()
        super.onDestroy()
    }

    fun toolbarTitle(title: String?) {
        tvTitle?.text = title
    }

    fun toolbarTitle(@StringRes title: Int) = toolbarTitle(getString(title))

    /**
     * Gives the app's configuration the locale and reloads the searchable pages in it.
     */
    fun setLanguage(locale: Locale) {
        Locale.setDefault(locale)
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        // Both the activity's and the application's resources get the config, so strings read
        // through either context follow the new locale.
        listOf(resources, applicationContext.resources).forEach { it.updateConfiguration(config, it.displayMetrics) }
        Data.loadPages(this, locale)
    }
}
