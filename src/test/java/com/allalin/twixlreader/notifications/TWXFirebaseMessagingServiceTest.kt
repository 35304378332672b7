/*
 * Tests the messaging service under Robolectric: registering a new token with a LocalServer, and
 * turning push messages into posted notifications. receive wraps key-value pairs in a
 * RemoteMessage, delivers it and returns every notification posted so far, so a second call also
 * returns the first. registerWith points the settings at a server, registers a fixed token and
 * waits for the second log entry, which carries the result.
 */
package com.allalin.twixlreader.notifications

import android.app.Notification.EXTRA_PICTURE
import android.app.Notification.EXTRA_SUB_TEXT
import android.app.Notification.EXTRA_TEMPLATE
import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.os.Bundle

import com.allalin.articlelibrary.BuildConfig
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import com.google.firebase.messaging.RemoteMessage

import java.io.File
import java.io.IOException
import retrofit2.HttpException

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TWXFirebaseMessagingServiceTest {

    private val service = Robolectric.setupService(TWXFirebaseMessagingService::class.java)
    private val manager = service.getSystemService(NotificationManager::class.java)!!

    private fun receive(vararg data: Pair<String, String>): List<android.app.Notification> {
        val bundle = Bundle()
        data.forEach { bundle.putString(it.first, it.second) }
        service.onMessageReceived(RemoteMessage(bundle))
        return shadowOf(manager).allNotifications
    }

    private fun registerWith(serverURL: String): ShadowLog.LogItem {
        TWXReaderSettings.serverURL = serverURL
        service.onNewToken("token-1")
        // Registration logs two entries; the second holds the outcome, with a throwable on failure
        // or the body text on success.
        return twxLogs(2)[1]
    }

    @Test
    fun newTokenIsRegisteredWithTheReaderServer() {
        LocalServer(200, "1 token".toByteArray()).use {
            val logged = registerWith(it.url)

            // The form arrives URL-encoded in parameter order, with the application id first.
            assertEquals(listOf("/register application_id=${BuildConfig.TWX_APPLICATION_ID}&token=token-1"), it.requests)
            assertNull(logged.throwable)
            // The success log ends with the body text the server sent.
            assertTrue(logged.msg.endsWith("1 token"))
        }
    }

    @Test
    fun errorAnswerAndUnreachableServerAreLogged() {
        val server = LocalServer(500)
        // A 500 answer gives an HttpException from the callback's error branch.
        server.use { assertTrue(registerWith(it.url).throwable is HttpException) }
        // Clearing the log lets twxLogs(2) count only the next registration's entries.
        ShadowLog.clear()

        // The server has stopped by now, so the connection fails and an IOException is logged.
        assertTrue(registerWith(server.url).throwable is IOException)
    }

    @Test
    fun messagePostsNotificationThatOpensTheProject() {
        // A high google.priority is expected to give the channel high importance, and uuid to
        // reach the tap intent as google.message_id.
        val posted = receive("title" to "New issue", "description" to "Out now", "link-url" to "https://example.org/a",
            "uuid" to "m-1", "google.priority" to "high")

        val extras = posted.single().extras
        assertEquals("New issue", extras.getString(EXTRA_TITLE))
        assertEquals("Out now", extras.getString(EXTRA_TEXT))
        // A short description keeps the plain style, with the sub text Reader.
        assertEquals("Reader", extras.getString(EXTRA_SUB_TEXT))
        assertNull(extras.getString(EXTRA_TEMPLATE))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("notification").importance)
        val tap = shadowOf(posted.single().contentIntent).savedIntent
        assertEquals(TWXProjectActivity::class.java.name, tap.component!!.className)
        assertEquals(BuildConfig.TWX_APPLICATION_ID, tap.getStringExtra("project-id"))
        assertEquals("https://example.org/a", tap.getStringExtra("link-url"))
        assertEquals("m-1", tap.getStringExtra("google.message_id"))
    }

    @Test
    fun earlierNotificationStillOpensAfterAnotherArrives() {
        receive("title" to "First", "link-url" to "https://example.org/a")
        val posted = receive("title" to "Second", "link-url" to "https://example.org/b")

        assertEquals(2, posted.size)
        // The second post must not cancel the first notification's PendingIntent.
        posted.forEach { assertFalse(shadowOf(it.contentIntent).isCanceled) }
    }

    @Test
    fun longDescriptionShowsAsBigTextWithoutSubText() {
        // A 151-character description switches to big-text style with empty sub text; with no
        // priority given, the channel keeps default importance.
        val extras = receive("title" to "New issue", "description" to "x".repeat(151)).single().extras

        assertEquals("android.app.Notification\$BigTextStyle", extras.getString(EXTRA_TEMPLATE))
        assertEquals("", extras.getCharSequence(EXTRA_SUB_TEXT).toString())
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("notification").importance)
    }

    @Test
    fun attachmentShowsAsBigPicture() {
        // Serves the launcher icon, so decoding yields a real bitmap.
        LocalServer(200, File("src/main/res/mipmap/ic_launcher.png").readBytes()).use {
            val posted = receive("title" to "New issue", "attachment-url" to it.url + "cover.png").single()

            assertEquals("android.app.Notification\$BigPictureStyle", posted.extras.getString(EXTRA_TEMPLATE))
            assertNotNull(posted.extras.get(EXTRA_PICTURE))
            assertNotNull(posted.getLargeIcon())
        }
    }

    @Test
    fun failedAttachmentIsLoggedAndStillPosts() {
        LocalServer(404).use {
            // A 404 with no body fails the download; the error is logged with a throwable and the
            // notification still posts, without a picture.
            val posted = receive("title" to "New issue", "attachment-url" to it.url + "cover.png").single()

            assertNull(posted.extras.get(EXTRA_PICTURE))
            assertTrue(ShadowLog.getLogsForTag(TWXLogger.TAG).any { log -> log.throwable != null })
        }
    }

    @Test
    fun emptyTitlePostsNothing() {
        // An empty title posts nothing, even with a description.
        assertTrue(receive("title" to "", "description" to "Out now").isEmpty())
    }
}
