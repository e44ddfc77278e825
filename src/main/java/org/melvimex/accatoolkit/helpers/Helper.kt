/*
 * Shared helpers for formatting, parsing and measuring: a display date format, a Gson factory, a
 * lazy zip reader, dp-to-pixel conversion, a language query parameter, accent stripping and asset
 * reading. The zip reader emits entries on demand and closes the stream when no entry is left.
 */
package org.melvimex.accatoolkit.helpers

import android.content.Context
import android.util.TypedValue
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.io.InputStream
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.ZipInputStream
import org.melvimex.accatoolkit.R

object Helper {
	/**
	 * The kk pattern gives hours 1 to 24, so midnight prints as 24:00.
	 */
	val SDF_DISPLAY = SimpleDateFormat("dd.MM.yyyy kk:mm", Locale.getDefault())

    val gson: Gson
        get() {
            // Builds a new Gson on every access; dates carry the 24-hour time.
            return GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create()
        }

    fun unzip(i: InputStream): Flowable<ZEntry> = unzip(ZipInputStream(i))

	/**
	 * Simple generic unzip implementation for .zip archives
	 */
	fun unzip(zis: ZipInputStream): Flowable<ZEntry> = Flowable.generate(Consumer<Emitter<ZEntry>> {
		// generate calls this once for each requested item; every ZEntry shares zis, and the next
		// nextEntry call moves the stream on, so an entry must be read before the next one is
		// requested.
		zis.nextEntry?.run {
			it.onNext(ZEntry(this, zis))
		} ?: run {
			zis.close()
			it.onComplete()
		}
	})

    fun getValueInPX(valueDP: Float, context: Context?): Int {
        val value: Int
        // Without a context the dp value comes back unscaled; with a density of 2.0, 56 dp becomes
        // 112 px.
        if (context == null) {
            value = valueDP.toInt()
        } else {
            val resources = context.resources
            value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueDP, resources.displayMetrics).toInt()
        }
        return value
    }

    /**
     * Only Locale.FRENCH, plain fr with no country, gives lang=fr; any other locale gives lang=en.
     */
    fun lang() = "lang=" + (if (StorageHelper.getLocale() == Locale.FRENCH) "fr" else "en")

    val DIACRITICS_AND_FRIENDS = Pattern
            .compile("[\\p{InCombiningDiacriticalMarks}\\p{Lm}\\p{Sk}]+")

    fun stripDiacritics(str: String): String {
        // NFD splits é into e plus a combining accent, which the pattern then removes, so café
        // becomes cafe.
        return DIACRITICS_AND_FRIENDS.matcher(Normalizer.normalize(str, Normalizer.Form.NFD)).replaceAll("")
    }

    fun actionBarSize(c: Context): Int {
		val tv = TypedValue()
		if (c.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, c.resources.displayMetrics)
		}
		// Falls back to 56 dp when the theme does not resolve an action bar size.
		return getValueInPX(56f, c)
    }

	fun readAsset(ctx: Context, asset: String): String = ctx.assets.open(asset).bufferedReader().use { it.readText() }
}
