/*
 * Runs the messaging service and audio helper by hand, takes their inputs from system properties,
 * and prints what they produce instead of asserting. token registers each token in turn with the
 * URL in the server property. message turns property files into push messages and prints every
 * posted notification. audio feeds named focus changes to the helper's listener and then abandons
 * focus.
 */
package com.allalin.twixlreader.notifications

import android.app.Notification.EXTRA_PICTURE
import android.app.Notification.EXTRA_SUB_TEXT
import android.app.Notification.EXTRA_TEMPLATE
import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.media.AudioManager
import android.os.Bundle

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.pageslibrary.helper.TWXAudioFocusHelper
import com.google.firebase.messaging.RemoteMessage

import java.io.File
import java.util.Properties

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: plays Firebase's and Android's part for each job, with its input from the command line (see README). */
@RunWith(RobolectricTestRunner::class)
class Start {

    private val service = Robolectric.setupService(TWXFirebaseMessagingService::class.java)

    /**
     * Splits a comma-separated property into inputs, so a,b gives two; an unset property makes
     * split fail on null.
     */
    private fun input(name: String) = System.getProperty(name).split(",")

    @Test
    fun token() {
        TWXReaderSettings.serverURL = System.getProperty("server")
        input("tokens").forEachIndexed { i, token ->
            service.onNewToken(token)
            // Each registration adds two log entries, so token i waits for 2i+2 entries in all and
            // prints the latest two; the third token, for example, waits for six.
            twxLogs(2 * i + 2).takeLast(2).forEach { println(it.msg) }
        }
    }

    @Test
    fun message() {
        input("messages").forEach { file ->
            val bundle = Bundle()
            // Each key=value line of the file becomes one string entry of the message data.
            Properties().apply { File(file).reader().use { load(it) } }.forEach { bundle.putString("${it.key}", "${it.value}") }
            service.onMessageReceived(RemoteMessage(bundle))
        }
        val manager = service.getSystemService(NotificationManager::class.java)!!
        shadowOf(manager).allNotifications.forEach {
            val tap = shadowOf(it.contentIntent).savedIntent
            println("title: ${it.extras.get(EXTRA_TITLE)}\ntext: ${it.extras.get(EXTRA_TEXT)}\nsub text: ${it.extras.get(EXTRA_SUB_TEXT)}")
            println("style: ${it.extras.get(EXTRA_TEMPLATE)}\npicture: ${it.extras.get(EXTRA_PICTURE) != null}")
            println("channel: ${it.channelId}, importance ${manager.getNotificationChannel(it.channelId).importance}")
            println("tap: ${tap.component!!.className} " + tap.extras!!.keySet().associateWith { key -> tap.extras!!.get(key) } + "\n")
        }
    }

    @Test
    fun audio() {
        val context = RuntimeEnvironment.getApplication()
        TWXAudioFocusHelper.setAudioFocus(context, object : TWXAudioFocusHelper.TWXAudioFocusCallback {
            override fun onResumeAudio() = println("resume")
            override fun onPauseAudio() = println("pause")
        })
        val audio = shadowOf(context.getSystemService(AudioManager::class.java))
        val request = audio.lastAudioFocusRequest
        input("changes").forEach {
            print("$it: ")
            // A name such as LOSS_TRANSIENT resolves by reflection to
            // AudioManager.AUDIOFOCUS_LOSS_TRANSIENT; an unknown name throws NoSuchFieldException.
            request.listener.onAudioFocusChange(AudioManager::class.java.getField("AUDIOFOCUS_$it").getInt(null))
        }
        TWXAudioFocusHelper.abandonAudioFocus()
        // Compares by identity with the request the helper made when focus was set.
        println("abandoned the request made: " + (audio.lastAbandonedAudioFocusRequest === request.audioFocusRequest))
    }
}
