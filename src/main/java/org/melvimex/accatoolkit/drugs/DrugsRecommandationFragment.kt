/*
 * Shows the drug catalogue as a vertical list of category sections, each holding a nested list of
 * that category's sub-categories below a leading "all" entry. onViewCreated groups Data.drugs into
 * one list per category and hands these lists to DrugsSectionsAdapter, and each section holder
 * builds a DrugsAdapter over its own drugs. Tapping a nested row opens DrugsListActivityStarter
 * with the matching drugs, and tapping the search text or icon opens the search screen. The
 * adapters are inner classes, so they read the fragment's context and string resources.
 */
package org.melvimex.accatoolkit.drugs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import java.util.LinkedList

import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.Drug
import org.melvimex.accatoolkit.entities.BaseFragment
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.search.DrugsSearchActivityStarter
import org.melvimex.accatoolkit.ui.utils.DividerItemDecorator

class DrugsRecommandationFragment : BaseFragment(), View.OnClickListener {

    val tvSearch: TextView by bindView(this, R.id.tvSearch)
    val ivSearch: ImageView by bindView(this, R.id.ivSearch)

    val rv: RecyclerView by bindView(this, R.id.rv)
    /**
     * One element per category, each holding all drugs of that category.
     */
    val drugs = LinkedList<List<Drug>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_drugs_recommandation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvSearch.setOnClickListener(this)
        ivSearch.setOnClickListener(this)
        // Sections are ordered by category name via the sorted map, one list per category; a view
        // made again for this fragment starts from an empty list.
        drugs.clear()
        drugs.addAll(Data.drugs.groupBy { it.category }.toSortedMap().map { it.value })
        rv.adapter = DrugsSectionsAdapter().apply {
            submitList(drugs)
        }
        rv.layoutManager = LinearLayoutManager(context)
    }

    /**
     * The search text and the search icon share this handler, so the clicked view is not checked.
     */
    override fun onClick(v: View?) {
        DrugsSearchActivityStarter.start(context)
    }

    /**
     * Two sections count as the same item when they hold the same number of drugs, and list
     * equality then decides whether that row is bound again.
     */
    inner class DrugsSectionsAdapter : ListAdapter<List<Drug>, DrugsSectionsAdapter.DrugsHolder>(object : DiffUtil.ItemCallback<List<Drug>>() {
        override fun areItemsTheSame(oldItem: List<Drug>, newItem: List<Drug>): Boolean {
            return oldItem.size == newItem.size
        }

        override fun areContentsTheSame(oldItem: List<Drug>, newItem: List<Drug>): Boolean {
            return oldItem == newItem
        }
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrugsHolder = DrugsHolder(LayoutInflater.from(context!!).inflate(R.layout.item_drugs_sections, parent, false))

        override fun onBindViewHolder(holder: DrugsHolder, position: Int) {
            holder.bind(getItem(position))
        }

        inner class DrugsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvSection: TextView by bindView(this, R.id.tvSection)
            val rvDrugs: RecyclerView by bindView(this, R.id.rvDrugs)
            fun bind(drugs: List<Drug>) {
                // The title comes from the first drug, and groupBy put only drugs of one category
                // in this list; groupBy never makes an empty group, so first() always finds an
                // element.
                tvSection.text = drugs.first().category

                // One entry per sub-category, each holding that sub-category's drugs
                val subCategories = drugs.filter { it.subCategory.isNotEmpty() }.groupBy { it.subCategory }.toSortedMap().flatMap { arrayListOf<Any>(it.value) }.toMutableList()
                // Drugs whose subCategory is empty get no row of their own and are reached only
                // through the "all" entry that DrugsAdapter adds.
                rvDrugs.adapter = DrugsAdapter(drugs.first().category, subCategories)
                rvDrugs.layoutManager = LinearLayoutManager(context!!)
                // The divider is added on the first bind only, so a recycled holder keeps one.
                if (rvDrugs.itemDecorationCount == 0)
                    rvDrugs.addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(context!!, R.drawable.line_divider)!!))
            }
        }
    }

    /**
     * Rows mix types: after init, index 0 is the "all" string and the rest are sub-category drug
     * lists, so sub-categories B and A give ["all", A-list, B-list] and three rows. data is
     * changed in place, so the list passed in grows as well.
     */
    inner class DrugsAdapter(var category: String, var data: MutableList<Any>) : RecyclerView.Adapter<DrugsAdapter.DrugsHolder>() {
        init {
            data.add(0, getString(R.string.all))
        }

        override fun getItemCount(): Int = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrugsHolder = DrugsHolder(LayoutInflater.from(context!!).inflate(R.layout.item_drugs, parent, false))

        override fun onBindViewHolder(holder: DrugsHolder, position: Int) {
            holder.bind(getItem(position))
        }

        fun getItem(position: Int): Any = data[position]

        inner class DrugsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                itemView.setOnClickListener {
                    // The type of the element at the tapped position picks the action: the leading
                    // string opens every drug when category is empty and otherwise only this
                    // category's drugs, while a sub-category list opens just its own drugs.
                    when (getItem(adapterPosition)) {
                        is String -> if (category.isEmpty()) DrugsListActivityStarter.start(context, Data.drugs) else DrugsListActivityStarter.start(context, Data.drugs.filter { it.category == category } as ArrayList<Drug>)
                        else -> DrugsListActivityStarter.start(context, getItem(adapterPosition) as ArrayList<Drug>)
                    }
                }
            }

            /**
             * The row layout's root view is itself the TextView.
             */
            private val tv: TextView
                get() = itemView as TextView

            fun bind(drug: Any) {
                // A sub-category row shows the subCategory of its first drug, which every drug in
                // that group shares.
                when (drug) {
                    is String -> tv.text = drug
                    is ArrayList<*> -> tv.text = (drug as List<Drug>).first().subCategory
                }
            }
        }
    }
}
