/*
 * Stand-in for the platform's web engine (android.webkit.WebView, Chromium) under Robolectric (the
 * app's host), whose own WebView shadow records what is loaded but requests nothing and runs no
 * script. On top of Robolectric's shadow this one makes, for each page loaded with loadData or
 * loadDataWithBaseURL, the requests a browser makes for the page's src="..." resources (http,
 * https and file URLs, relative ones against the base URL): each goes to the app's
 * WebViewClient.shouldInterceptRequest, and one it does not serve is read from its file:// path.
 * A media element's resource gives the element its duration (read from a WAV file's header); the
 * element plays from play() (the user's tap on its control) on the main looper's clock until its
 * end. evaluateJavascript answers, on the main looper, a page variable the page's script sets from
 * the element's currentTime (as a "timeupdate" handler does) with the element's position in
 * seconds, a variable declared "var name = <number>" with that number, and anything else with
 * "null". Registered in src/test/resources/robolectric.properties.
 */
package web;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {
    private static final Pattern SRC = Pattern.compile("<(\\w+)[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView real;
    private String page = "";
    /** The URLs the page requested, in order, and those the app's WebViewClient served. */
    public final List<String> requested = new ArrayList<>(), served = new ArrayList<>();
    /** The media element's length in ms (-1: no media), the clock time it started (-1: paused) and its position then. */
    private long mediaLength = -1, playStart = -1, playedBefore;

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        load(baseUrl, data);
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        load(null, data);
    }

    private void load(String base, String html) {
        page = html == null ? "" : html;
        requested.clear();
        served.clear();
        mediaLength = playStart = -1;
        playedBefore = 0;
        for (Matcher m = SRC.matcher(page); m.find(); ) {
            Uri url = Uri.parse(m.group(2));
            if (url.getScheme() == null && base != null) url = Uri.parse(base).buildUpon().appendEncodedPath(m.group(2)).build();
            if (!"http".equals(url.getScheme()) && !"https".equals(url.getScheme()) && !"file".equals(url.getScheme())) continue;
            requested.add(url.toString());
            byte[] body = fetch(url);
            String tag = m.group(1).toLowerCase();
            if (body != null && (tag.equals("source") || tag.equals("audio") || tag.equals("video"))) mediaLength = wavLength(body);
        }
    }

    private byte[] fetch(Uri url) {
        WebViewClient client = getWebViewClient();
        WebResourceResponse response = client == null ? null : client.shouldInterceptRequest(real, request(url));
        if (response != null) served.add(url.toString());
        try (InputStream in = response != null ? response.getData()
                : "file".equals(url.getScheme()) ? new FileInputStream(url.getPath()) : null) {
            if (in == null) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** A WAV file's length in ms from its byte rate and data chunk; 0 for anything else. */
    private static long wavLength(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || !new String(wav, 0, 4).equals("RIFF") || !new String(wav, 8, 4).equals("WAVE")) return 0;
        long byteRate = 0;
        for (int at = 12; at + 8 <= wav.length; at += 8 + ((b.getInt(at + 4) + 1) & ~1)) {
            String id = new String(wav, at, 4);
            if (id.equals("fmt ")) byteRate = b.getInt(at + 16) & 0xffffffffL;
            if (id.equals("data") && byteRate > 0) return (b.getInt(at + 4) & 0xffffffffL) * 1000 / byteRate;
        }
        return 0;
    }

    /** The user starts the page's media element (its play control). */
    public void play() {
        if (mediaLength >= 0 && playStart < 0) playStart = SystemClock.uptimeMillis();
    }

    /** The user pauses it. */
    public void pause() {
        playedBefore = position();
        playStart = -1;
    }

    /** The media element's position in ms. */
    public long position() {
        return playStart < 0 ? playedBefore : Math.min(mediaLength, playedBefore + SystemClock.uptimeMillis() - playStart);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        String name = Pattern.quote(script.trim()), value = "null";
        Matcher number = Pattern.compile("var\\s+" + name + "\\s*=\\s*(-?[\\d.]+)").matcher(page);
        if (mediaLength >= 0 && Pattern.compile("(?<![\\w.])" + name + "\\s*=\\s*[\\w.]+\\.currentTime").matcher(page).find())
            value = new BigDecimal(position()).movePointLeft(3).stripTrailingZeros().toPlainString();
        else if (number.find())
            value = number.group(1);
        String answer = value;
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(answer));
    }
}
