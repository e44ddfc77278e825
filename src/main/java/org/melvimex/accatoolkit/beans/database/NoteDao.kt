/*
 * Room queries for notes: a list of every row that re-emits when the table changes, a lookup by
 * title, an insert that returns the row id, and a delete.
 */
package org.melvimex.accatoolkit.beans.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface NoteDao {
    
    @Query("SELECT * from note")
    fun getAll(): Flowable<List<Note>>

    /**
     * Errors when no note has this title; if several match, the first row is returned.
     */
    @Query("SELECT * from note WHERE title = :title")
    fun getByTitle(title: String): Single<Note>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNote(note: Note): Long

    @Delete
    fun delete(note: Note): Int
}
