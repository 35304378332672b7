/*
 * Posts the application id and push token as a form to the server's register path and reports the
 * asynchronous outcome to the given callback. Each call builds a client from the current
 * serverURL, so a changed URL applies to the next call. Retrofit rejects a base URL that has no
 * trailing slash.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object RegisterCalls {

    private interface RegisterService {
        @FormUrlEncoded
        @POST("register")
        fun register(@Field("application_id") applicationId: String, @Field("token") token: String): Call<ResponseBody>
    }

    fun register(context: Context, applicationId: String, token: String, callback: Callback<ResponseBody>) {
        Retrofit.Builder().baseUrl(TWXReaderSettings.serverURL).build()
            .create(RegisterService::class.java)
            .register(applicationId, token)
            .enqueue(callback)
    }
}
