/*
 * Each bindView variant differs only in where it searches: the activity, the fragment's view
 * through requireView, the holder's itemView or the view itself.
 */
package org.melvimex.accatoolkit.helpers

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty

/**
 * Views looked up by id on first read and kept; read them only once the view exists.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = Lazy { t, _ -> t.findViewById<V>(id) }

/**
 * requireView throws when the fragment has no view, as before onCreateView returns.
 */
fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> = Lazy { t, _ -> t.requireView().findViewById<V>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = Lazy { t, _ -> t.itemView.findViewById<V>(id) }

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = Lazy { t, _ -> t.findViewById<V>(id) }

/**
 * Renamed for the JVM, since bindView(fragment, id) and Fragment.bindView(id) would both compile
 * to a static bindView(Fragment, int).
 */
@JvmName("bindFragmentView")
fun <V : View> bindView(fragment: Fragment, id: Int): ReadOnlyProperty<Fragment, V> = fragment.bindView(id)

@JvmName("bindHolderView")
fun <V : View> bindView(holder: RecyclerView.ViewHolder, id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = holder.bindView(id)
