package org.melvimex.accatoolkit.helpers

// DSL with type-safe builders on Kotlin
fun span(init: Span.() -> Unit): Span {
	val span = Span()
	// Applies the builder block to the new Span before it is returned.
	span.init()
	return span
}
