package org.melvimex.accatoolkit.favourites

import org.melvimex.accatoolkit.beans.Data

/**
 * Deletes the row's favourite when run (through daoCall); gives the number of rows deleted.
 */
class DeleteFavouriteAction(holder: FavouritesFragment.FavouritesAdapter.FavouriteHolder) : () -> Int {

    /**
     * Read at construction, so the action deletes the favourite shown then, even if the list
     * changes later.
     */
    private val favourite = holder.favourite

    override fun invoke() = Data.db.favouriteDao().delete(favourite)
}
