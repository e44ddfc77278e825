/*
 * Room database over the Note and Favourite tables, giving one DAO for each table.
 */
package org.melvimex.accatoolkit.beans.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Note::class, Favourite::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun noteDao(): NoteDao
    abstract fun favouriteDao(): FavouriteDao
}
