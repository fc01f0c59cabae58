/*
 * Stand-in for the device's text-to-speech engine under Robolectric (the app's host). Robolectric's
 * ShadowTextToSpeech records what is spoken and calls the utterance listener's onStart and onDone
 * on the main looper, but its engine never starts and never reports speaking. This shadow adds
 * what a device's engine does besides: it reports a successful start (onInit(SUCCESS)) on the main
 * looper once created, and isSpeaking() holds from speak() until the utterance ends or stop().
 * Registered in src/test/resources/robolectric.properties.
 */
package speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

@Implements(TextToSpeech.class)
public class TextToSpeechShadow extends ShadowTextToSpeech {
    private boolean speaking;

    @Implementation
    @Override
    protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine, String packageName, boolean useFallback) {
        super.__constructor__(context, listener, engine, packageName, useFallback);
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        int result = super.speak(text, queueMode, params, utteranceId);
        speaking = result == TextToSpeech.SUCCESS;
        // the utterance ends just before its onDone, which the shadow posts from its onStart
        new Handler(Looper.getMainLooper()).post(() -> speaking = false);
        return result;
    }

    @Implementation
    @Override
    protected int stop() {
        speaking = false;
        return super.stop();
    }

    @Implementation
    protected boolean isSpeaking() {
        return speaking;
    }
}
