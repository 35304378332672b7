/*
 * Writes info messages, and errors with their stack traces, to the Android log under one shared
 * tag.
 */
package com.allalin.articlelibrary.kits.core

import android.util.Log

object TWXLogger {

    const val TAG = "TWX"

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }
}
