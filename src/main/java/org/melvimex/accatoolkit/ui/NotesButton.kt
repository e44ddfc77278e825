/*
 * Image button tied to currentPage that looks up a note whose title is the page name. The query
 * runs on the io scheduler and its result is handled on the main thread. Setting currentPage
 * refreshes the icon. A click opens the editor with the found note, or with a new one when the
 * lookup errors.
 */
package org.melvimex.accatoolkit.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.Page
import org.melvimex.accatoolkit.beans.database.Note
import org.melvimex.accatoolkit.helpers.subscribeAutoDispose
import org.melvimex.accatoolkit.notes.NoteEditorActivityStarter

class NotesButton : AppCompatImageView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOnClickListener {

            // With no current page, a click does nothing.
            currentPage?.let { page ->
                Data.db.noteDao().getByTitle(page.name).toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeAutoDispose({

                        NoteEditorActivityStarter.start(context, it)

                    }, {

                        // The error path is treated as "no note": the new note gets the page name
                        // as title, an empty body and the current time in milliseconds.
                        NoteEditorActivityStarter.start(context,
                            Note(page.name, "", System.currentTimeMillis()))

                    })
            }

        }
    }

    /**
     * Each assignment re-queries the note, even for the same page.
     */
    var currentPage: Page? = null
        set(value) {
            field = value
            updateImage()
        }

    fun updateImage() {

        currentPage?.let {
            Data.db.noteDao().getByTitle(it.name).toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeAutoDispose({

                    // Filled icon means a note was emitted for this page title.
                    setImageResource(R.drawable.ic_add_a_note_icon_filled)

                }, {

                    setImageResource(R.drawable.ic_add_a_note_icon)

                })
        }

        // A null page skips the query and shows the outline icon directly.
        if (currentPage == null) {
            setImageResource(R.drawable.ic_add_a_note_icon)
        }
    }

}
