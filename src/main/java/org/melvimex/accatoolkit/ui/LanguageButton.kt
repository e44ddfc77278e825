/*
 * Shows a flag for the stored locale and, when tapped, a popup that offers only the other
 * language, English or French. A selection is pushed to langUpdate as a Locale. Nothing here
 * stores the choice or redraws the flag, so updateFlag has to be called after the locale changes.
 * When Data.canSwitchLang is false, the view is hidden and gets no click listener.
 */
package org.melvimex.accatoolkit.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.helpers.StorageHelper
import org.melvimex.accatoolkit.helpers.bindView

class LanguageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val ivFlag: ImageView by bindView(R.id.ivFlag)
    val ivArrow: ImageView by bindView(R.id.ivArrow)

    /**
     * Item ids added to the popup and matched again in its click listener.
     */
    val ID_FR: Int = 1
    val ID_EN: Int = 2

    /**
     * A PublishSubject does not replay, so a subscriber only receives selections made after it
     * subscribes.
     */
    val langUpdate = PublishSubject.create<Locale>()

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.view_language_button, this, true)

        if (Data.canSwitchLang(context)) {
            updateFlag()

            setOnClickListener {
                val menu = PopupMenu(context, this)

                // Any locale other than Locale.FRENCH counts as English here; a German locale, for
                // example, is offered French.
                if (StorageHelper.getLocale() == Locale.FRENCH) {
                    menu.menu.add(0, ID_EN, 0, R.string.english).setIcon(R.drawable.ic_uk_flag)
                } else {
                    menu.menu.add(0, ID_FR, 0, R.string.french).setIcon(R.drawable.ic_fr_flag)
                }

                menu.setOnMenuItemClickListener {
                    when (it.itemId) {
                        ID_EN -> {
                            langUpdate.onNext(Locale.ENGLISH)
                        }
                        ID_FR -> {
                            langUpdate.onNext(Locale.FRENCH)
                        }
                        else -> return@setOnMenuItemClickListener false
                    }
                    return@setOnMenuItemClickListener true
                }

                // The menu is shown through MenuPopupHelper with setForceShowIcon rather than
                // PopupMenu.show, so the flag icons appear.
                val helper = MenuPopupHelper(context, menu.menu as MenuBuilder, this)
                helper.setForceShowIcon(true)
                helper.show()
            }
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Locale equality is exact, so a locale such as fr_CA is not equal to Locale.FRENCH and shows
     * the UK flag.
     */
    fun updateFlag() {
        ivFlag.setImageResource(if (StorageHelper.getLocale() == Locale.FRENCH)
            R.drawable.ic_fr_flag else R.drawable.ic_uk_flag)
    }
}
