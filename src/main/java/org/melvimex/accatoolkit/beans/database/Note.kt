/*
 * Note row holding a title, a free-text description and a creation time in epoch milliseconds.
 */
package org.melvimex.accatoolkit.beans.database

import android.text.format.DateUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class Note(

        @ColumnInfo(name = "title")
        var title: String,
        @ColumnInfo(name = "descr")
        var descr: String,
        @ColumnInfo(name = "timestamp")
        var timestamp: Long) : Serializable {

    /**
     * Declared outside the constructor, so data-class equality ignores it; a null id lets Room
     * generate one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null

    /**
     * Relative age against now, abbreviated, such as "2 days ago".
     */
    fun getFormattedDate() = DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_RELATIVE).toString()
}
