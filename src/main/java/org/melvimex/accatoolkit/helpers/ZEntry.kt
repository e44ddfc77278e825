package org.melvimex.accatoolkit.helpers

import java.io.InputStream
import java.util.zip.ZipEntry

/**
 * Simple wrapper class granting access to the name of the [ZipEntry], the enclosed [InputStream]
 * and if the entry [ZipEntry.isDirectory].
 */
class ZEntry(var entry: ZipEntry, var inputStream: InputStream) {
	/**
	 * Reads through to the wrapped entry, so reassigning entry changes both name and isDirectory.
	 */
	val name: String get() = entry.name
	fun isDirectory() = entry.isDirectory
}
