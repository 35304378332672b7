/*
 * Checks, against Robolectric's shadow AudioManager, the focus request TWXAudioFocusHelper makes,
 * how focus changes reach its callback, and that abandoning releases that same request. The one
 * test runs the steps in order: abandon with nothing requested, request, feed changes, then
 * abandon again.
 */
package com.allalin.pageslibrary.helper

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TWXAudioFocusHelperTest {

    @Test
    fun focusChangesPauseOrResumeAndAbandonReleasesTheRequestMade() {
        val context = RuntimeEnvironment.getApplication()
        val audio = shadowOf(context.getSystemService(AudioManager::class.java))
        // Abandoning before any request must release nothing, so the final assertSame can only
        // pass through the request made below.
        TWXAudioFocusHelper.abandonAudioFocus()
        assertNull(audio.lastAbandonedAudioFocusRequest)

        val calls = mutableListOf<String>()
        TWXAudioFocusHelper.setAudioFocus(context, object : TWXAudioFocusHelper.TWXAudioFocusCallback {
            override fun onResumeAudio() { calls += "resume" }
            override fun onPauseAudio() { calls += "pause" }
        })
        val request = audio.lastAudioFocusRequest.audioFocusRequest
        assertEquals(AudioAttributes.USAGE_GAME, request.audioAttributes.usage)
        assertEquals(AudioAttributes.CONTENT_TYPE_SPEECH, request.audioAttributes.contentType)
        assertTrue(request.acceptsDelayedFocusGain())

        // Changes go straight to the recorded listener: full and transient loss both pause, while
        // gain and a loss that allows ducking both resume, in that order.
        listOf(AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_GAIN, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
            .forEach { audio.lastAudioFocusRequest.listener.onAudioFocusChange(it) }
        assertEquals(listOf("pause", "pause", "resume", "resume"), calls)

        TWXAudioFocusHelper.abandonAudioFocus()
        // The release must hand back the identical request object, not merely an equal one.
        assertSame(request, audio.lastAbandonedAudioFocusRequest)
    }
}
