/*
 * Logs the outcome of a Retrofit call with a raw body. A success logs the request URL and the body
 * text, an error status logs an HttpException, and a network failure logs its throwable.
 */
package com.allalin.articlelibrary.data.retrofit.base

import com.allalin.articlelibrary.kits.core.TWXLogger

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class TWXRetroCallback : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful)
            TWXLogger.info("Request succeeded: " + call.request().url() + " " + response.body()?.string())
        else
            TWXLogger.error(HttpException(response))
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        TWXLogger.error(t)
    }
}
