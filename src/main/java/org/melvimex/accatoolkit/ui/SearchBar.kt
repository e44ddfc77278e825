package org.melvimex.accatoolkit.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import io.reactivex.subjects.PublishSubject
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.helpers.Helper
import org.melvimex.accatoolkit.helpers.afterTextChanged
import org.melvimex.accatoolkit.helpers.string

/**
 * Search field whose words are the queries, with diacritics stripped as the page contents are.
 */
class SearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Emits the queries after each edit.
     */
    val queriesSubject = PublishSubject.create<List<String>>()

    /**
     * The subject receives the words after each edit for as long as the view lives.
     */
    init {
        afterTextChanged().map { words(it) }.subscribe(queriesSubject)
    }

    /**
     * Same rule as the emitted queries, applied to the current text.
     */
    fun getQueries() = words(string)

    /**
     * Splits on single spaces and drops blanks, e.g. " Adr  Nór " gives ["Adr", "Nor"]; case is
     * kept.
     */
    private fun words(text: String) = text.split(" ").filter { it.isNotBlank() }.map { Helper.stripDiacritics(it) }
}
