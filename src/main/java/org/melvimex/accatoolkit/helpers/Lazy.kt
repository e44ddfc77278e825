/*
 * A property delegate that runs the initializer on the first read and caches the result; because
 * the EMPTY sentinel marks an unset value, a null result is cached too.
 */
package org.melvimex.accatoolkit.helpers

import kotlin.reflect.KProperty
import kotlin.properties.ReadOnlyProperty

class Lazy<T, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
	private object EMPTY

	private var value: Any? = EMPTY

	override fun getValue(thisRef: T, property: KProperty<*>): V {
		if (value == EMPTY) value = initializer(thisRef, property)
		@Suppress("UNCHECKED_CAST")
		return value as V
	}
}
