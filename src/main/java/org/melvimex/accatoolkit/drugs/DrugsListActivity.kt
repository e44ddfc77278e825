/*
 * Shows a list of drugs, one drug name per row. The screen takes its drugs as a launch argument,
 * or falls back to the full Data.drugs list when that argument is empty. It titles the toolbar
 * with the first drug's category and sorts the list by name before handing it to a diffing
 * adapter. Tapping a row opens the static page for that drug's name.
 */
package org.melvimex.accatoolkit.drugs

import activitystarter.Arg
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
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.Drug
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.staticPage.StaticPageActivityStarter
import org.melvimex.accatoolkit.ui.utils.DividerItemDecorator

@MakeActivityStarter
class DrugsListActivity : BaseActivity() {
    
    @Arg lateinit var drugs: ArrayList<Drug>

    val rv: RecyclerView by bindView(R.id.rv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drugs_list)

        // The fallback also supplies the title below, since first() throws on an empty list.
        if(drugs.isEmpty())
            drugs.addAll(Data.drugs)

        toolbarTitle(drugs.first().category)

        if(drugs.size > 1)
            // Sorts the argument list in place, so row positions follow alphabetical order.
            drugs.sortBy { d -> d.name }

        rv.adapter = DrugsAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        // The !! requires the divider drawable to exist.
        rv.addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.line_divider)!!))
        (rv.adapter as DrugsAdapter).submitList(drugs)
    }

    /**
     * Rows are matched by name, so a drug whose other fields change keeps its row and is only
     * rebound.
     */
    inner class DrugsAdapter : ListAdapter<Drug, DrugsAdapter.DrugHolder>(object: DiffUtil.ItemCallback<Drug>() {
        override fun areItemsTheSame(oldItem: Drug, newItem: Drug) = oldItem.name == newItem.name
        override fun areContentsTheSame(oldItem: Drug, newItem: Drug) = oldItem == newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                DrugHolder(LayoutInflater.from(this@DrugsListActivity).inflate(R.layout.item_search, parent, false))
        override fun onBindViewHolder(holder: DrugHolder, position: Int) = holder.bind(getItem(position))

        inner class DrugHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            init {
                // Opens the detail screen of the tapped drug
                itemView.setOnClickListener {
                    StaticPageActivityStarter.start(this@DrugsListActivity, getItem(adapterPosition).name)
                }
            }

            val tv: TextView
                get() = itemView as TextView

            fun bind(drug: Drug) {
                tv.text = drug.name
            }
        }
    }
}
