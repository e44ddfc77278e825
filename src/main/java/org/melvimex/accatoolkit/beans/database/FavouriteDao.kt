/*
 * Room queries for saved links: one live list of every row, a lookup by URL, an insert that
 * returns the new row id, and a delete that returns how many rows went.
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
interface FavouriteDao {

    @Query("SELECT * from favourite")
    fun getAll(): Flowable<List<Favourite>>

    /**
     * Emits an error instead of a value when no row has this URL.
     */
    @Query("SELECT * from favourite WHERE url = :url")
    fun getByUrl(url: String): Single<Favourite>

    /**
     * REPLACE matters only when the id is already set; a null id always adds a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavourite(fav: Favourite): Long

    @Delete
    fun delete(fav: Favourite): Int
}
