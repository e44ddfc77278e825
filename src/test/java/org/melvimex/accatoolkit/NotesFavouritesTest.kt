/*
 * Robolectric tests that drive notes and favourites end to end through real activities. A
 * signed-in start reaches the main screen, and the preface page is opened on its own screen so
 * that its note and favourite buttons write to the database. Each test then switches the main
 * screen's drawer to the notes or favourites list, opens a row and deletes it through the
 * long-press dialog. Steps that depend on background Rx work go through waitUntil, which runs the
 * paused main looper until the visible state changes, so the assertions follow the order of those
 * waits.
 */
package org.melvimex.accatoolkit

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.database.Note
import org.melvimex.accatoolkit.notes.NoteEditorActivity
import org.melvimex.accatoolkit.notes.NotesFragment
import org.melvimex.accatoolkit.staticPage.StaticPageActivity
import org.melvimex.accatoolkit.staticPage.StaticPageActivityStarter
import org.melvimex.accatoolkit.staticPage.StaticPageFragment
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotesFavouritesTest {

    /** The preface, opened on its own screen once the content is loaded. */
    private fun prefacePage(main: MainActivity): StaticPageActivity {
        // Builds the page activity from the starter's intent for preface.html and runs it through
        // create, start and resume, so its fragment and buttons exist.
        val page = Robolectric.buildActivity(StaticPageActivity::class.java,
                StaticPageActivityStarter.getIntent(main, "preface.html")).setup().get()
        val fragment = page.supportFragmentManager.findFragmentById(R.id.content) as StaticPageFragment
        // Robolectric's web view fetches nothing, so the client's onLoadResource is called by hand
        // with the preface URL. The wait below expects favBtn to have picked up a current page
        // after this call.
        shadowOf(fragment.wv).webViewClient.onLoadResource(fragment.wv, "http://localhost:8080/html/fr/preface.html")
        waitUntil { page.favBtn.currentPage != null }
        return page
    }

    /**
     * Gives the resource id that the drawable was built from, so icons are compared as R.drawable
     * ids rather than as bitmaps.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** The list of the main screen's menu entry at [position], once it shows [rows] rows. */
    private fun list(main: MainActivity, position: Int, rows: Int): RecyclerView {
        // Clicks the drawer row at this adapter position. The !! fails the test at once if that
        // row is not laid out.
        main.rvDrawer.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The ?. covers the moment before the new fragment's list exists. Waiting for an exact row
        // count also waits for the database query to arrive.
        waitUntil { main.findViewById<RecyclerView>(R.id.rv)?.childCount == rows }
        return main.findViewById(R.id.rv)
    }

    /**
     * Long-presses the first row and confirms the dialog. With left = 0 the list must empty and
     * show tvEmpty; otherwise the adapter must shrink to left, so 2 rows minus one gives left = 1.
     */
    private fun deleteFirstRow(main: MainActivity, rv: RecyclerView, left: Int = 0) {
        rv.getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { if (left == 0) main.findViewById<TextView>(R.id.tvEmpty).visibility == View.VISIBLE else rv.adapter!!.itemCount == left }
    }

    @Test
    fun noteWrittenFromAPageIsListedAndDeleted() {
        val main = signedInStart()
        val page = prefacePage(main)
        // Before any note exists, the notes button shows the plain icon.
        assertEquals(R.drawable.ic_add_a_note_icon, icon(page.notesBtn))
        page.notesBtn.performClick()
        val editor = next<NoteEditorActivity>(page)
        // The editor receives the page's title, which ties the note to the preface.
        assertEquals("Préface", editor.note.title)
        editor.et.setText("Read before the first shift")
        editor.tvSave.performClick()
        waitUntil { editor.isFinishing }
        // The icon is not refreshed on its own here: updateImage is called by hand, then the wait
        // expects the filled icon.
        page.notesBtn.updateImage()
        waitUntil { icon(page.notesBtn) == R.drawable.ic_add_a_note_icon_filled }

        // Drawer position 4 opens the notes list, which must hold exactly this one note.
        val rv = list(main, 4, 1)
        assertEquals("Préface", rv.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text)
        rv.getChildAt(0).performClick()
        // Tapping the row reopens the editor with the note's saved text.
        assertEquals("Read before the first shift", next<NoteEditorActivity>(main).et.text.toString())
        deleteFirstRow(main, rv)
    }

    @Test
    fun rowsOfADeletedNoteDoNothing() {
        val main = signedInStart()
        // Inserts two notes straight through the DAO on the io scheduler, blocking until each
        // insert is done, so the list opens with both rows.
        for (title in listOf("First", "Second")) Observable.fromCallable { Data.db.noteDao().insertNote(Note(title, "", 0)) }.subscribeOn(Schedulers.io()).blockingFirst()
        val rv = list(main, 4, 2)
        val gone = rv.getChildAt(0)
        // Opens a delete dialog for the first row and keeps it, then deletes that same row through
        // a second dialog. The stale row view and the stale dialog are then used on a note that no
        // longer exists.
        gone.performLongClick()
        val pending = ShadowDialog.getLatestDialog() as AlertDialog
        deleteFirstRow(main, rv, 1)
        gone.performClick()
        pending.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs whatever main-looper work the stale click and confirm posted before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the second note remains: the stale actions removed nothing else.
        assertEquals(listOf("Second"), (rv.adapter as NotesFragment.NotesAdapter).currentList.map { it.title })
    }

    @Test
    fun favouriteTogglesFromAPageOpensAndDeletes() {
        val main = signedInStart()
        val page = prefacePage(main)
        assertEquals(R.drawable.ic_fav_icon, icon(page.favBtn))
        // Three clicks toggle the favourite on, off and on, waiting for each icon in turn, so the
        // favourite ends up stored.
        for (filled in listOf(R.drawable.ic_fav_icon_filled, R.drawable.ic_fav_icon, R.drawable.ic_fav_icon_filled)) {
            page.favBtn.performClick()
            waitUntil { icon(page.favBtn) == filled }
        }

        // Drawer position 3 opens the favourites list, holding the single favourite.
        val rv = list(main, 3, 1)
        assertEquals("Préface", rv.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text)
        rv.getChildAt(0).performClick()
        // Opening the favourite starts the page activity with the preface's file name.
        assertEquals("preface.html", next<StaticPageActivity>(main).page)
        deleteFirstRow(main, rv)
    }
}
