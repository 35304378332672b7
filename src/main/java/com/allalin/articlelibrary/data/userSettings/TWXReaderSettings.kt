/*
 * Holds the reader server's base URL, which can be set at runtime, and the application id fixed at
 * build time.
 */
package com.allalin.articlelibrary.data.userSettings

import com.allalin.articlelibrary.BuildConfig

object TWXReaderSettings {

    // The reader server's base URL; runs and tests point it at a local server.
    var serverURL: String = BuildConfig.TWX_SERVER_URL

    fun applicationId(): String = BuildConfig.TWX_APPLICATION_ID
}
