/*
 * Speaks French text through Android TextToSpeech at a reduced rate. init starts the engine
 * asynchronously, and its callback sets rate and language, then replays the last requested text.
 * The last text given to speak is always remembered, so re-enabling says it again; release must be
 * called when done.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import java.util.Locale

class Speaker(private val context: Context) {
    /**
     * Kept even when nothing is spoken, so init success or setEnabled(true) can replay it.
     */
    @Suppress("DEPRECATION")
    private var pendingText: String? = null
    private var speaker: TextToSpeech? = null
    @Suppress("DEPRECATION")
    private val params: Bundle=Bundle.EMPTY
    private var enabled: Boolean = true

    class InitException(message: String) :
        Exception("Fail to initialize TextToSpeech: $message")

    private fun handleInit(initStatus: Int, onInitError: (Throwable) -> Unit, onInitSuccess: () -> Unit) {
        when (initStatus) {
            TextToSpeech.SUCCESS -> {
                // 0.8 is slower than the normal rate of 1.0.
                speaker!!.setSpeechRate(0.8F)
                // tts is initialized, now check if French is available
                val ttsLang = speaker!!.setLanguage(Locale.FRENCH)

                // check if TTS language is supported
                if (ttsLang == TextToSpeech.LANG_MISSING_DATA || ttsLang == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // language not supported
                    onInitError(InitException("language specified is not supported"))
                } else {
                    // language is supported
                    onInitSuccess()
                    // Says text that was requested before the engine was ready.
                    this.speak(this.pendingText)
                }
            }
            else -> {
                onInitError(InitException("status ${initStatus}"))
            }
        }
    }

    fun init(onInitSuccess: () -> Unit, onInitError: (Throwable) -> Unit) {
        speaker = TextToSpeech(this.context) { status: Int ->
            this.handleInit(status,onInitError,onInitSuccess)
        }
    }

    /**
     * Must be called to release resource.
     */
    @Suppress("DEPRECATION")
    fun release() {
        stop()
        speaker?.shutdown()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (enabled) {
            speak(pendingText)
        } else {
            // Disabling cuts off current speech but keeps pendingText.
            stop()
        }
    }

    fun speak(text: String?) {
        this.pendingText = text
        if (speaker != null && enabled) {
            // Null or blank text is stored but not spoken.
            if (!text.isNullOrBlank()) {
                // QUEUE_FLUSH drops whatever is queued or playing, so only the newest text is
                // heard.
                speaker!!.speak(text, TextToSpeech.QUEUE_FLUSH,  this.params, "")
            }
        }
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun stop() {
        if (speaker != null) {
            speaker!!.stop()
        }
    }
}
