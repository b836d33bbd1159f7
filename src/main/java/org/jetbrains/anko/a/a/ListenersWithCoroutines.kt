/*
 * Lets a view run a suspending click handler, starting a new coroutine for each click.
 */
package org.jetbrains.anko.a.a

import android.view.View
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(View) -> Unit) {
        setOnClickListener { view ->
            GlobalScope.launch(context, CoroutineStart.DEFAULT) {
                handler(view)
            }
        }
}
