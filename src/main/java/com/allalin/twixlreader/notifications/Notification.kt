/*
 * Reads a push message's data map as notification fields. Title, attachment URL and link URL may
 * be null, while a missing description becomes empty. getAttachment downloads the attachment URL
 * and decodes it, throwing IOException when the bytes are not an image.
 */
package com.allalin.twixlreader.notifications

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.net.URL

class Notification(message: RemoteMessage) {

    private val data = message.data

    fun getTitle(): String? = data["title"]

    fun getDescription(): String = data["description"] ?: ""

    fun getAttachmentURL(): String? = data["attachment-url"]

    fun getLinkURL(): String? = data["link-url"]

    fun getAttachment(context: Context): Bitmap =
        URL(getAttachmentURL()).openStream().use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Not a picture: " + getAttachmentURL())
}
