/*
 * Finishes SpeechManager setup once the engine reports its init status. Only on success does it
 * set UK English, attach the progress listener and mark the manager ready.
 */
package app.calc;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public final class SpeechInitListener implements TextToSpeech.OnInitListener
{
    public final SpeechManager manager;

    public final UtteranceProgressListener progress;

    @Override
    public final void onInit(int status) {
        if(status == TextToSpeech.SUCCESS) {
            manager.tts.setLanguage(Locale.UK);
            manager.tts.setOnUtteranceProgressListener(progress);
            // ready is set last, so speak never drives the engine before its progress listener is
            // attached.
            manager.ready = true;
        }
    }

    public SpeechInitListener(SpeechManager manager, SpeechProgressListener progress) {
        this.manager = manager;
        this.progress = progress;
    }
}
