package org.melvimex.accatoolkit.beans

/**
 * A page shown in a web view: its data-label and its file name.
 */
data class Page(val name: String, val url: String)
