package org.melvimex.accatoolkit.helpers

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

// DSL with type-safe builders on Kotlin
fun span(init: Span.() -> Unit): Span {
	val span = Span()
	// Applies the builder block to the new Span before it is returned.
	span.init()
	return span
}

class Span {
	private val builder = SpannableStringBuilder()

	operator fun String.unaryPlus() {
		builder.append(this)
	}

	// Whatever the block appends is drawn in the colour
	fun foregroundColor(color: Int, init: Span.() -> Unit) {
		val start = builder.length
		init()
		builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
	}

	fun build(): CharSequence = builder
}
