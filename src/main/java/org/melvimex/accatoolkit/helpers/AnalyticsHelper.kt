/*
 * Holds fixed screen-name strings and two track overloads, one for an activity and one for a
 * fragment; as shown, calling either overload does nothing.
 */
package org.melvimex.accatoolkit.helpers

import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.entities.BaseFragment

object AnalyticsHelper {
    val home = "HOME"
    val searchBasic = "GLOBAL SEARCH"
    val searchDrug = "DRUG SEARCH"
    val drugs = "DRUGS"
    val toolkit = "TOOLKIT"
    val favourites = "FAVOURITES"
    val notes = "NOTES"
    val register = "REGISTER"
    val login = "LOGIN"

    fun track(activity: BaseActivity) {
    }

    fun track(fragment: BaseFragment) {
    }
}
