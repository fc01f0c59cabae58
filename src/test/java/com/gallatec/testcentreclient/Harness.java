package com.gallatec.testcentreclient;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.settings.AppSettings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/**
 * What the tests share: the stand-in servers and their records, waiting on the app's async work,
 * finding views.
 */
public final class Harness {
    private Harness() {
    }

    /** Starts the stand-ins once and points the app at them through its Server IP setting. */
    public static void useStandIns() throws Exception {
        StandIns.ensureStarted();
        AppSettings.serverIp = "127.0.0.1";
        AppSettings.saveSettings();
    }

    /** Runs the main looper until the condition holds (network and background work are real). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(0, condition);
    }

    /** The same, letting the main looper's clock move clockStepMs each round (delayed posts). */
    public static void await(long clockStepMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(clockStepMs, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 20 s");
    }

    /** A stand-in's record (a JSON file under target/stubs-state), or null while it is not written. */
    public static <T> T state(File file, TypeToken<T> type) {
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** The marked submission of regno in a stand-in's submissions record, or null. */
    public static Map<String, Object> submission(File submissions, String regno) {
        List<Map<String, Object>> all = state(submissions, new TypeToken<List<Map<String, Object>>>() { });
        if (all != null) for (Map<String, Object> marked : all) if (regno.equals(marked.get("regno"))) return marked;
        return null;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, null);
        return out;
    }

    /** The first shown TextView (or Button) whose text is exactly text, or null. */
    public static TextView find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, new ArrayList<>(), found);
        for (TextView v : found)
            if (v.getText().toString().equals(text)) return v;
        return null;
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) views.add((TextView) view);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts, views);
    }
}
