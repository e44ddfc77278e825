package org.melvimex.accatoolkit.beans

/**
 * The update check's answer: the newest content version and the url of its zip.
 */
data class Update(val version: Int, val url: String)
