package app.calc;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;

/**
 * Runs the manager's current onFinished whether speech ends normally or with an error, so callers
 * always get their completion. It is read at callback time, so it belongs to the latest speak
 * call. The engine calls back on its own thread, so onFinished is posted to the main thread.
 */
public final class SpeechProgressListener extends UtteranceProgressListener
{
    public final SpeechManager manager;

    public SpeechProgressListener(SpeechManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStart(String utteranceId) {
    }

    @Override
    public final void onDone(String utteranceId) {
        Runnable onFinished = manager.onFinished;

        if(onFinished != null) {
            new Handler(Looper.getMainLooper()).post(onFinished);
        }
    }

    @Override
    public final void onError(String utteranceId) {
        Runnable onFinished = manager.onFinished;

        if(onFinished != null) {
            new Handler(Looper.getMainLooper()).post(onFinished);
        }
    }
}
