/*
 * Requests audio focus for game speech and turns focus changes into pause or resume calls on a
 * callback the caller supplies. The singleton keeps the AudioManager and the built request between
 * calls. Because of that, abandonAudioFocus does nothing until setAudioFocus has run, and each
 * setAudioFocus call replaces the stored request.
 */
package com.allalin.pageslibrary.helper

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK

internal object TWXAudioFocusHelper {

    private var mAudioManager: AudioManager? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    private var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener? = null

    fun setAudioFocus(context: Context, audioFocusCallback: TWXAudioFocusCallback) {
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        audioFocusRequest = AudioFocusRequest.Builder(AUDIOFOCUS_GAIN).run {
            setAudioAttributes(AudioAttributes.Builder().run {
                setUsage(AudioAttributes.USAGE_GAME)
                setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                build()
            })
            // Accepting a delayed gain means focus may be granted later, arriving through the
            // listener below as AUDIOFOCUS_GAIN.
            setAcceptsDelayedFocusGain(true)
            setOnAudioFocusChangeListener {
                when (it) {
                    AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT -> audioFocusCallback.onPauseAudio() // Focus lost: pause
                    AUDIOFOCUS_GAIN, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> audioFocusCallback.onResumeAudio() // Focus regained or ducking allowed: keep playing
                    else -> {}
                }
            }
            build()
        }

        // Request audio focus
        mAudioManager!!.requestAudioFocus(audioFocusRequest!!)
    }

    fun abandonAudioFocus() {
        if (audioFocusRequest != null) {
            // Abandoning must pass the same request object that was used to request focus. The
            // request stays stored, so calling this again abandons it again.
            mAudioManager?.abandonAudioFocusRequest(audioFocusRequest!!)
        }
    }

    interface TWXAudioFocusCallback {
        fun onResumeAudio()
        fun onPauseAudio()
    }
}
