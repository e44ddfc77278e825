/*
 * Shows pages whose text matches every term typed into the search bar, and opens a tapped page
 * with those terms. Each list of queries from searchBar.queriesSubject becomes a filtered page
 * list. The result is delivered to PagesAdapter on the main thread, and disposedWith ties the
 * subscription to the activity. Row titles color the words that match a query.
 */
package org.melvimex.accatoolkit.search

import activitystarter.MakeActivityStarter
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.SearchablePage
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.helpers.containsIgnoreCase
import org.melvimex.accatoolkit.helpers.rxSearch
import org.melvimex.accatoolkit.helpers.span
import org.melvimex.accatoolkit.helpers.disposebag.disposedWith
import org.melvimex.accatoolkit.staticPage.StaticPageActivityStarter
import org.melvimex.accatoolkit.ui.SearchBar
import org.melvimex.accatoolkit.ui.utils.DividerItemDecorator

@MakeActivityStarter
class SearchActivity : BaseActivity() {
    val searchBar: SearchBar by bindView(R.id.searchBar)
    val rv: RecyclerView by bindView(R.id.rv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        rv.adapter = PagesAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        // The !! makes a missing line_divider drawable fail here, during onCreate.
        rv.addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.line_divider)!!))

        searchBar.queriesSubject.flatMap {
            // An empty query list maps straight to an empty page list without searching, which
            // clears the rows.
            if (it.isEmpty())
                Observable.just(listOf())
            else
                // keeps the pages whose text contains every query
                Data.searchablePages.rxSearch { searchablePage ->
                    it.all { query ->
                        Html.fromHtml(searchablePage.content).toString().contains(query, true)
                    }
                }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    (rv.adapter as PagesAdapter).submitList(it)
                }, {
                    // An error is only printed, and as with any RxJava subscriber it ends the
                    // stream, so the list keeps the last results submitted.
                    it.printStackTrace()
                }).disposedWith(this)
    }

    inner class PagesAdapter : ListAdapter<SearchablePage, PagesAdapter.PageHolder>(
            object : DiffUtil.ItemCallback<SearchablePage>() {
                /**
                 * Both callbacks return false, so DiffUtil treats every item of each submitted
                 * list as new and rebinds all rows, redrawing highlights for the current queries
                 * even when the same pages match again.
                 */
                override fun areItemsTheSame(oldItem: SearchablePage, newItem: SearchablePage): Boolean {
                    return false
                }

                override fun areContentsTheSame(oldItem: SearchablePage, newItem: SearchablePage): Boolean {
                    return false
                }
            }
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(LayoutInflater.from(this@SearchActivity).inflate(R.layout.item_search, parent, false))

        override fun onBindViewHolder(holder: PageHolder, position: Int) = holder.bind(getItem(position))

        inner class PageHolder(v: View) : RecyclerView.ViewHolder(v) {
            init {
                // Opens the page with the queries to highlight
                itemView.setOnClickListener {
                    // Queries are read from the search bar at tap time, not at bind time, and are
                    // passed as an array along with the page url.
                    StaticPageActivityStarter.start(this@SearchActivity, getItem(adapterPosition).url, searchBar.getQueries().toTypedArray())
                }
            }

            // The root of item_search must be a TextView, or this cast throws when a row is bound.
            val tv: TextView
                get() = itemView as TextView

            fun bind(page: SearchablePage) {
                tv.text = span {
                    // The name is split on single spaces and a space follows each word. For
                    // example, "Tax guide" becomes "Tax " and "guide ", and a word turns red when
                    // the query list contains it, ignoring case.
                    page.name.split(" ").forEach {
                        if (searchBar.getQueries().containsIgnoreCase(it))
                            foregroundColor(Color.RED) { +it }
                        else
                            +it
                        +" "
                    }
                }.build()
            }
        }
    }
}
