/*
 * Resolves a favourites row to its Favourite through the holder's adapter list, and on a tap opens
 * that favourite's url in the static page screen.
 */
package org.melvimex.accatoolkit.favourites

import android.view.View
import org.melvimex.accatoolkit.beans.database.Favourite
import org.melvimex.accatoolkit.staticPage.StaticPageActivityStarter

/**
 * The favourite that the row shows.
 */
val FavouritesFragment.FavouritesAdapter.FavouriteHolder.favourite: Favourite
    get() = (bindingAdapter as FavouritesFragment.FavouritesAdapter).currentList[adapterPosition]

/**
 * Opens the favourite's page.
 */
class FavouriteClickListener(private val holder: FavouritesFragment.FavouritesAdapter.FavouriteHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        // Read at click time, so the row's current position decides the favourite.
        StaticPageActivityStarter.start(v.context, holder.favourite.url)
    }
}
