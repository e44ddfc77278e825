/*
 * Search screen for drugs: every edit of the SearchBar yields its word list, which is matched
 * against Data.drugs and shown through a ListAdapter of plain text rows. A tap on a row opens that
 * drug's entry by name in StaticPageActivity. The subscription ends with this activity through
 * disposedWith.
 */
package org.melvimex.accatoolkit.search

import activitystarter.MakeActivityStarter
import android.os.Bundle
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
import org.melvimex.accatoolkit.beans.Drug
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.helpers.rxSearch
import org.melvimex.accatoolkit.helpers.disposebag.disposedWith
import org.melvimex.accatoolkit.staticPage.StaticPageActivityStarter
import org.melvimex.accatoolkit.ui.SearchBar
import org.melvimex.accatoolkit.ui.utils.DividerItemDecorator

@MakeActivityStarter
class DrugsSearchActivity : BaseActivity() {
    val searchBar: SearchBar by bindView(R.id.searchBar)
    val rv: RecyclerView by bindView(R.id.rv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede reading searchBar and rv, which are looked up in this layout on first read.
        setContentView(R.layout.activity_search)

        rv.adapter = DrugsAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        rv.addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.line_divider)!!))

        // keeps the drugs whose name contains every query; no query shows none
        searchBar.queriesSubject.flatMap {
            // Blank text, such as a single space, splits to no words and clears the list;
            // otherwise ADR keeps Adrenaline and Noradrenaline, since contains ignores case, and
            // adr nor keeps only Noradrenaline.
            if (it.isEmpty())
                Observable.just(listOf())
            else
                Data.drugs.rxSearch { drug -> it.all { query -> drug.name.contains(query, true) } }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    (rv.adapter as DrugsAdapter).submitList(it)
                }, {
                    // An error ends the subscription, so later edits no longer update the list.
                    it.printStackTrace()
                }).disposedWith(this)
    }

    /**
     * Rows keep their identity by drug name and rebind only when a field of the Drug differs.
     */
    inner class DrugsAdapter : ListAdapter<Drug, DrugsAdapter.DrugHolder>(object : DiffUtil.ItemCallback<Drug>() {
        override fun areItemsTheSame(oldItem: Drug, newItem: Drug) = oldItem.name == newItem.name
        override fun areContentsTheSame(oldItem: Drug, newItem: Drug) = oldItem == newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                DrugHolder(LayoutInflater.from(this@DrugsSearchActivity).inflate(R.layout.item_search, parent, false))
        override fun onBindViewHolder(holder: DrugHolder, position: Int) = holder.bind(getItem(position))

        inner class DrugHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                // Opens the drug's entry
                itemView.setOnClickListener {
                    // The item is read at click time, so it follows the row's current position in
                    // the list.
                    StaticPageActivityStarter.start(this@DrugsSearchActivity, getItem(adapterPosition).name)
                }
            }

            // The item_search layout's root must be a TextView for this cast.
            fun bind(drug: Drug) {
                (itemView as TextView).text = drug.name
            }
        }
    }
}
