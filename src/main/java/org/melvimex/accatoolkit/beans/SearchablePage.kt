package org.melvimex.accatoolkit.beans

/**
 * A page of the content: its file name, its data-label and its text with diacritics stripped.
 */
data class SearchablePage(val url: String, val name: String, val content: String)
