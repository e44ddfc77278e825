/*
 * Image button that shows and changes whether the current `Page` is stored as a favourite.
 * `updateImage` records the page and looks it up by URL, showing the filled icon when a row is
 * emitted and the outline icon on error or when there is no page. A click repeats the lookup. A
 * found favourite is deleted, while a failed lookup inserts a new one, and afterwards the icon is
 * refreshed through `updateImage`.
 */
package org.melvimex.accatoolkit.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.beans.Page
import org.melvimex.accatoolkit.beans.database.Favourite
import org.melvimex.accatoolkit.helpers.daoCall
import org.melvimex.accatoolkit.helpers.subscribeAutoDispose
import org.melvimex.accatoolkit.helpers.subscribeAutoDisposeComplete

class FavouritesButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Written by `updateImage`; while it is null, clicks do nothing.
     */
    var currentPage: Page? = null

    init {
        // Starts with the outline icon and no page until a caller supplies one.
        updateImage(null)
        setOnClickListener {
            if (currentPage != null) {
                Data.db.favouriteDao().getByUrl(currentPage!!.url).toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext { _: Throwable ->
                            with(Favourite(currentPage!!.name, currentPage!!.url, System.currentTimeMillis())) {
                                daoCall { Data.db.favouriteDao().insertFavourite(this) }
                                        .flatMap { Observable.just(this) }
                            }
                        }
                        .flatMap { favourite -> daoCall { Data.db.favouriteDao().delete(favourite) } }
                        .subscribeAutoDisposeComplete({ it.printStackTrace() }, { updateImage(currentPage) })
            }
        }
    }

    fun updateImage(page: Page?) {
        // Stored before the query starts, so a click during the lookup already acts on this page.
        currentPage = page
        if (page == null) {
            setImageResource(R.drawable.ic_fav_icon)
        } else {
            Data.db.favouriteDao().getByUrl(page.url).toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { setImageResource(R.drawable.ic_fav_icon) }
                    .doOnNext { setImageResource(R.drawable.ic_fav_icon_filled) }
                    .subscribeAutoDispose({}, {})
        }
    }
}
