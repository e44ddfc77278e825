/*
 * Lets the user edit the note passed in as a launch argument and save it to the database. The text
 * field is filled from the note's description, and each edit is copied back into that same note
 * object. The save button then writes that latest text together with a fresh timestamp, and leaves
 * the screen once the insert completes.
 */
package org.melvimex.accatoolkit.notes

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.database.Note
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.helpers.daoCall
import org.melvimex.accatoolkit.helpers.subscribeAutoDisposeComplete

@MakeActivityStarter
class NoteEditorActivity : BaseActivity() {

    @Arg lateinit var note: Note

    val tvSave: TextView by bindView(R.id.tvSave)
    val et: EditText by bindView(R.id.et)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_editor)

        tvSave.setOnClickListener {
            // The timestamp is set at save time, not when editing starts, so it records the last
            // save.
            note.timestamp = System.currentTimeMillis()
            // The same insert serves new and edited notes; on error the stack trace is printed and
            // the screen stays open.
            daoCall { Data.db.noteDao().insertNote(note) }.subscribeAutoDisposeComplete({it.printStackTrace()}, {
                onBackPressed()
            })
        }

        // A note with an empty description leaves the field at its layout default.
        if(note.descr.isNotEmpty())
            et.setText(note.descr)

        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    note.descr = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
