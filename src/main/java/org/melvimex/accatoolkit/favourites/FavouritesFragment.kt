/*
 * Shows the saved favourites from the database as a list, with a label that takes its place when
 * there are none. Once the view exists, the fragment gives the RecyclerView an inner ListAdapter
 * and subscribes to the favourite DAO's getAll stream, running the query on the io scheduler and
 * handling results on the main thread. Each result decides which of the list and the empty label
 * is visible and, when non-empty, is handed to the adapter. Each row opens its favourite on tap
 * and, after a confirmation dialog, deletes it on long press.
 */
package org.melvimex.accatoolkit.favourites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.database.Favourite
import org.melvimex.accatoolkit.entities.BaseFragment
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.helpers.daoCall
import org.melvimex.accatoolkit.helpers.logd
import org.melvimex.accatoolkit.helpers.subscribeAutoDisposeComplete
import org.melvimex.accatoolkit.helpers.disposebag.disposedWith
import org.melvimex.accatoolkit.ui.utils.DividerItemDecorator

class FavouritesFragment : BaseFragment() {

    val rv by bindView<RecyclerView>(R.id.rv)
    val tvEmpty by bindView<TextView>(R.id.tvEmpty)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_favourites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv.adapter = FavouritesAdapter()
        rv.layoutManager = LinearLayoutManager(context)
        rv.addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(context!!, R.drawable.line_divider)!!))
        Data.db.favouriteDao().getAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                tvEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                rv.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                // An empty result is never submitted, so the adapter keeps its last rows while
                // hidden: after a list of two favourites, an empty emission shows the label, hides
                // the list and leaves both old rows in the adapter.
                if (it.isNotEmpty())
                    (rv.adapter as FavouritesAdapter).submitList(it)
                logd("Fav", "$it")
            }).disposedWith(this)
    }

    inner class FavouritesAdapter : ListAdapter<Favourite, FavouritesAdapter.FavouriteHolder>(
        object : DiffUtil.ItemCallback<Favourite>() {
            /**
             * DiffUtil treats rows with the same id as one item, and rebinds that row only when
             * equals reports a change in its contents.
             */
            override fun areItemsTheSame(oldItem: Favourite, newItem: Favourite): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Favourite, newItem: Favourite): Boolean =
                oldItem == newItem
        }
    ) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteHolder {
            // As an inner class, the adapter inflates rows with the fragment's context.
            val v = LayoutInflater.from(context).inflate(R.layout.item_favourite, parent, false)
            return FavouriteHolder(v)
        }

        override fun onBindViewHolder(holder: FavouriteHolder, position: Int) {
            holder.bind(getItem(position))
        }

        inner class FavouriteHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvTitle by bindView<TextView>(R.id.tvTitle)
            val tvDate by bindView<TextView>(R.id.tvDate)

            init {
                // The click listener gets this holder rather than a Favourite.
                v.setOnClickListener(FavouriteClickListener(this))
                // A long press asks for confirmation before deleting the favourite
                v.setOnLongClickListener {
                    AlertDialog.Builder(context!!)
                        .setTitle(R.string.menu_favourites)
                        .setMessage(R.string.fav_delete)
                        .setPositiveButton(R.string.yes) { dialog, _ ->
                            daoCall(DeleteFavouriteAction(this))
                                .subscribeAutoDisposeComplete({ it.printStackTrace() }, { dialog.dismiss() })
                        }
                        .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                        .show()
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire for it.
                    true
                }
            }

            /**
             * Called from onBindViewHolder each time a row is reused, so both fields are
             * overwritten and no old text survives.
             */
            fun bind(fav: Favourite) {
                tvTitle.text = fav.title
                tvDate.text = fav.getFormattedDate()
            }
        }
    }
}
