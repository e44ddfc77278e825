/*
 * Shows every stored note in a list and keeps it in step with the database. The DAO stream is read
 * on the IO scheduler and delivered on the main thread. Each emission toggles between the list and
 * an empty-state label. The adapter diffs rows by note id for identity and by equality for
 * content. Tapping a row opens the editor for that note, and a long press offers to delete it
 * after confirmation.
 */
package org.melvimex.accatoolkit.notes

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
import org.melvimex.accatoolkit.beans.database.Note
import org.melvimex.accatoolkit.entities.BaseFragment
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.helpers.daoCall
import org.melvimex.accatoolkit.helpers.disposebag.disposedWith
import org.melvimex.accatoolkit.helpers.subscribeAutoDisposeComplete
import org.melvimex.accatoolkit.ui.utils.DividerItemDecorator

class NotesFragment : BaseFragment() {

    val rv: RecyclerView by bindView(R.id.rv)
    val tvEmpty: TextView by bindView(R.id.tvEmpty)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_notes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rv.adapter = NotesAdapter()
        rv.layoutManager = LinearLayoutManager(context)
        // Both `!!` throw if the fragment is not attached or the divider drawable cannot be
        // loaded.
        rv.addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(context!!, R.drawable.line_divider)!!))

        // The subscription stays open until it is disposed along with this fragment, so each later
        // emission of getAll refreshes the screen.
        Data.db.noteDao().getAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                tvEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                rv.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE

                // An empty list is never submitted, so the adapter keeps the last non-empty list
                // while the RecyclerView is hidden.
                if (it.isNotEmpty())
                    (rv.adapter as NotesAdapter).submitList(it)
            }.disposedWith(this)
    }

    inner class NotesAdapter :
        ListAdapter<Note, NotesAdapter.NoteHolder>(object : DiffUtil.ItemCallback<Note>() {
            /**
             * Matching by id lets DiffUtil treat an edited note as the same row, changed in place,
             * rather than as a removal plus an insertion.
             */
            override fun areItemsTheSame(oldItem: Note, newItem: Note) =
                newItem.id == oldItem.id

            /**
             * Content equality rests on Note's equals. Without an override, only the same instance
             * counts as unchanged, and every reloaded note would rebind.
             */
            override fun areContentsTheSame(oldItem: Note, newItem: Note) =
                newItem == oldItem
        }) {

        // The view is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it itself.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotesAdapter.NoteHolder {
            val v =
                LayoutInflater.from(context).inflate(R.layout.item_note, parent, false)
            return NoteHolder(v)
        }

        override fun onBindViewHolder(holder: NoteHolder, position: Int) {
            // getItem reads from the adapter's current list, the same list the click handlers
            // index with adapterPosition.
            holder.bind(getItem(position))
        }

        inner class NoteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val tvTitle: TextView by bindView(R.id.tvTitle)
            val tvDate: TextView by bindView(R.id.tvDate)

            init {
                // The row is looked up by adapterPosition at click time, not bound once, so the
                // holder stays correct after reuse; a row whose note has left the list does nothing.
                View.OnClickListener {
                    currentList.getOrNull(adapterPosition)?.let { NoteEditorActivityStarter.start(context!!, it) }
                }.let(itemView::setOnClickListener)

                // Long press asks for confirmation before deleting the note
                View.OnLongClickListener {
                    // The delete runs on the note at adapterPosition when "yes" is tapped, which
                    // may be later than the long press itself; by then the row may have no note.
                    AlertDialog.Builder(context!!)
                        .setTitle(R.string.menu_notes)
                        .setMessage(R.string.note_delete)
                        .setPositiveButton(R.string.yes) { dialog, _ ->
                            currentList.getOrNull(adapterPosition)?.let { note -> daoCall { Data.db.noteDao().delete(note) } }
                                ?.subscribeAutoDisposeComplete({ it.printStackTrace() }, {
                                    dialog.dismiss()
                                })
                        }
                        .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                        .show()
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    true
                }.let(itemView::setOnLongClickListener)
            }

            /**
             * Only the title and formatted date are shown in the row; the description is seen only
             * in the editor.
             */
            fun bind(note: Note) {
                tvTitle.text = note.title
                tvDate.text = note.getFormattedDate()
            }
        }
    }
}
