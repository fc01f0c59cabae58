/*
 * A lazily created singleton wrapping one TextToSpeech engine built on the application context
 * from AppController. Construction starts engine init asynchronously, and SpeechInitListener later
 * sets ready. SpeechProgressListener posts the stored onFinished when an utterance ends. speak
 * tracks one pending completion at a time, so a new call stops current speech and runs the
 * previous completion before storing its own.
 */
package app.calc;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.gallatec.testcentreclient.act.AppController;

public final class SpeechManager
{
    public static SpeechManager instance;

    public TextToSpeech tts = null;

    public Runnable onFinished = null;

    public boolean ready = false;

    public final void speak(String text,Runnable onFinished)
    {
        // Not ready: nothing is spoken, so the onFinished passed in runs at once.
        if(!ready)
        {
            if(onFinished != null)
            {
                onFinished.run();
            }

            return;
        }

        TextToSpeech textToSpeech = tts;

        // An interrupted utterance still has its caller's completion run here, before
        // this.onFinished is replaced.
        if(textToSpeech.isSpeaking())
        {
            textToSpeech.stop();

            if(this.onFinished != null)
            {
                this.onFinished.run();
            }
        }

        this.onFinished = onFinished;

        // Every utterance shares one id, since only one completion is tracked and QUEUE_FLUSH
        // drops anything queued.
        String speechId = "speech_id";

        Bundle params = new Bundle();

        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,speechId);

        params.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME,"1");

        textToSpeech.speak(text,TextToSpeech.QUEUE_FLUSH,params,speechId);
    }

    public final void stop()
    {
        if(!ready)
        {
            return;
        }

        TextToSpeech textToSpeech = tts;

        if(textToSpeech != null && textToSpeech.isSpeaking())
        {
            textToSpeech.stop();
        }
    }

    public SpeechManager()
    {
        super();

        // If construction throws, tts stays null and ready stays false, so speak runs its callback
        // at once and stop returns.
        try
        {
            SpeechProgressListener progress = new SpeechProgressListener(this);

            SpeechInitListener i = new SpeechInitListener(this,progress);

            AppController instance = AppController.getInstance();

            Context context = instance.getApplicationContext();

            TextToSpeech textToSpeech = new TextToSpeech(context,i);

            this.tts = textToSpeech;
        }
        catch(Exception consumed)
        {
        }
    }

    /**
     * Built on the first call and reused afterwards.
     */
    public static SpeechManager getInstance()
    {
        if(instance == null)
        {
            instance = new SpeechManager();
        }

        return instance;
    }
}
