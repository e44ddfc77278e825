/*
 * Home screen of MainActivity with four tappable views sharing one listener: the toolkit and drugs
 * buttons replace the content with SummaryFragment or DrugsRecommandationFragment under their menu
 * titles, while the search text and icon open the search screen.
 */
package org.melvimex.accatoolkit.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.melvimex.accatoolkit.MainActivity
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.drugs.DrugsRecommandationFragment
import org.melvimex.accatoolkit.entities.BaseFragment
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.search.SearchActivityStarter
import org.melvimex.accatoolkit.summary.SummaryFragment

class HomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Resolved from the fragment's view on first read, so read only from onViewCreated on.
     */
    val tvSearch: TextView by bindView(this, R.id.tvSearch)
    val ivSearch: ImageView by bindView(this, R.id.ivSearch)
    val btnToolkit: View by bindView(this, R.id.btnToolkit)
    val btnDrugs: View by bindView(this, R.id.btnDrugs)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf(tvSearch, ivSearch, btnToolkit, btnDrugs).forEach { it.setOnClickListener(this) }
    }

    /**
     * Views are matched by identity; tvSearch and ivSearch both reach else and open the search.
     */
    override fun onClick(v: View) {
        when (v) {
            // Requires the fragment to be hosted by MainActivity.
            btnToolkit -> (activity as MainActivity).replace(SummaryFragment(), getString(R.string.menu_toolkit))
            btnDrugs -> (activity as MainActivity).replace(DrugsRecommandationFragment(), getString(R.string.menu_drugs))
            else -> SearchActivityStarter.start(context)
        }
    }
}
