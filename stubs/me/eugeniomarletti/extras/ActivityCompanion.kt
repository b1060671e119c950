package me.eugeniomarletti.extras

import android.app.Activity
import android.content.Context
import android.content.Intent
import kotlin.reflect.KClass

/**
 * Stand-in for me.eugeniomarletti.extras.ActivityCompanion (not served): builds and starts the
 * activity's intent, with the options object's Intent extension properties in scope.
 */
abstract class ActivityCompanion<out T>(val intentOptions: T, private val kclass: KClass<out Activity>) {
    fun intent(context: Context, configure: T.(Intent) -> Unit = {}): Intent =
        Intent(context, kclass.java).also { intentOptions.configure(it) }

    fun start(context: Context, configure: T.(Intent) -> Unit = {}) {
        context.startActivity(intent(context, configure))
    }
}
