package util;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.gallatec.testcentreclient.act.AppController;
import com.google.android.material.color.MaterialColors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import app.db.ops.DialogHelper;
import app.imageloader.Worker;
import app.net.BinaryRequest;
import app.net.ByteCallback;
import app.net.ByteResponseListener;
import app.settings.AppSettings;

/**
 * Static helpers: numbers, times, text, arrays, XML, HTML in web views, theme colours, downloads
 * and the shared content folder index.
 */
public final class CommonUtils
{
    // Index of the content folder (AppSettings.contentFolder), made on first use.
    public static Worker worker;

    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text)
    {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Lenient int: a Number, or text such as "12", "12.0" or "1.7E9" (Gson reads every number as
     * a Double).
     */
    public static int toInt(Object value)
    {
        if(value instanceof Number)
            return ((Number) value).intValue();
        return (int) Double.parseDouble(value.toString().trim());
    }

    public static int parseInt(String text) { return toInt(text); }

    /**
     * The number an answer holds ("3" gives 3); a single letter gives its place in the alphabet
     * ("C" gives 3).
     */
    public static int letterToIndex(String text)
    {
        if(text.length() == 1 && Character.isLetter(text.charAt(0)))
            return Character.toUpperCase(text.charAt(0)) - 64;
        return toInt(text);
    }

    /**
     * Rounds to the given number of decimal places; NaN and infinities pass through.
     */
    public static double round(double value, int places)
    {
        if(Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Plain decimal text without a trailing ".0" or an exponent: 5.0 gives "5", 1e-7 gives
     * "0.0000001".
     */
    public static String format(double value)
    {
        if(Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Current time in epoch seconds.
     */
    public static long currentSeconds()
    {
        return System.currentTimeMillis() / 1000;
    }

    public static long now() { return currentSeconds(); }

    public static long currentTime() { return currentSeconds(); }

    public static long getCurrentTime() { return currentSeconds(); }

    public static long currentDate() { return currentSeconds(); }

    /**
     * Seconds as a timer, "hh:mm:ss".
     */
    public static String formatTime(int seconds)
    {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Seconds as a timer without the hours when there are none, "mm:ss".
     */
    public static String formatTimeShort(int seconds)
    {
        return seconds >= 3600 ? formatTime(seconds) : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Seconds in words, leaving out zero parts: 3725 gives "1 hour 2 minutes 5 seconds" (plural
     * adds "s" to every count other than 1); 0 gives "0 seconds".
     */
    public static String formatDuration(int seconds, String hourWord, String minuteWord, String secondWord, boolean plural)
    {
        int[] counts = {seconds / 3600, seconds % 3600 / 60, seconds % 60};
        String[] words = {hourWord, minuteWord, secondWord};
        String text = "";
        for(int i = 0; i < counts.length; i++)
        {
            if(counts[i] == 0 && (i < 2 || text.length() > 0))
                continue;
            text += (text.length() > 0 ? " " : "") + counts[i] + " " + words[i] + (plural && counts[i] != 1 ? "s" : "");
        }
        return text;
    }

    public static String formatDuration(int seconds)
    {
        return formatDuration(seconds, "hour", "minute", "second", true);
    }

    /**
     * Seconds as the two largest parts, "1h 5m" or "5m 20s".
     */
    public static String formatDurationShort(int seconds)
    {
        return seconds >= 3600 ? String.format("%dh %dm", seconds / 3600, seconds % 3600 / 60) : String.format("%dm %ds", seconds / 60, seconds % 60);
    }

    /**
     * Joins path parts with single "/" separators.
     */
    public static String joinPath(String... parts)
    {
        String path = "";
        for(String part : parts)
        {
            if(path.length() == 0)
                path = part;
            else
                path = (path.endsWith("/") ? path : path + "/") + (part.startsWith("/") ? part.substring(1) : part);
        }
        return path;
    }

    public static String buildPath(String folder, String name) { return joinPath(folder, name); }

    public static String randomString(int length)
    {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    public static String[] toStringArray(List list)
    {
        String[] array = new String[list.size()];
        for(int i = 0; i < array.length; i++)
            array[i] = String.valueOf(list.get(i));
        return array;
    }

    public static String[] toArray(List list) { return toStringArray(list); }

    /**
     * Position of the first element equal to value, or -1.
     */
    public static int indexOf(Object[] array, Object value)
    {
        for(int i = 0; i < array.length; i++)
            if(Objects.equals(array[i], value))
                return i;
        return -1;
    }

    public static boolean contains(String[] array, String value) { return indexOf(array, value) >= 0; }

    public static boolean arrayContains(String[] array, String value) { return indexOf(array, value) >= 0; }

    public static boolean containsSeason(String[] seasons, String season) { return indexOf(seasons, season) >= 0; }

    /**
     * from..to, both included.
     */
    public static int[] range(int from, int to)
    {
        int[] values = new int[Math.max(0, to - from + 1)];
        for(int i = 0; i < values.length; i++)
            values[i] = from + i;
        return values;
    }

    public static Integer[] boxAll(int[] values)
    {
        Integer[] boxed = new Integer[values.length];
        for(int i = 0; i < values.length; i++)
            boxed[i] = values[i];
        return boxed;
    }

    /**
     * Shuffles the array in place.
     */
    public static void shuffle(Object[] array)
    {
        Collections.shuffle(Arrays.asList(array));
    }

    public static Document parseXml(String xml)
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Text of the first element named tag under element, or null when there is none.
     */
    public static String getChildText(Element element, String tag)
    {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    public static String getDocumentValue(Document document, String tag) { return getChildText(document.getDocumentElement(), tag); }

    /**
     * A whole HTML page around the given body, sized to the device width.
     */
    public static String wrapHtml(String body)
    {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>" + body + "</body></html>";
    }

    /**
     * Shows the HTML in the web view. The file:/// base lets src paths name local files.
     */
    public static void loadHtml(WebView webView, String html)
    {
        webView.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
    }

    public static void setHtml(WebView webView, String html) { loadHtml(webView, html); }

    public static int getThemeColor(View view, int attr)
    {
        return MaterialColors.getColor(view, attr);
    }

    public static int resolveColor(View view, int attr) { return getThemeColor(view, attr); }

    public static int layerColors(int background, int overlay, float alpha)
    {
        return MaterialColors.layer(background, overlay, alpha);
    }

    /**
     * GETs url through the shared request queue; the bytes or the failure go to callback.
     */
    public static void downloadFile(Context context, String url, ByteCallback callback)
    {
        ByteResponseListener listener = new ByteResponseListener(callback);
        AppController controller = AppController.getInstance();
        if(controller.requestQueue == null)
            controller.requestQueue = DialogHelper.newRequestQueue(context.getApplicationContext());
        controller.requestQueue.add(new BinaryRequest(url, listener, listener));
    }

    public static void fetchContent(Context context, String url, ByteCallback callback) { downloadFile(context, url, callback); }

    public static void downloadBytes(Context context, String url, ByteCallback callback) { downloadFile(context, url, callback); }

    /**
     * The shared index of the content folder: folder name -> its first ContentConfig.
     */
    public static Worker getWorker()
    {
        if(worker == null)
            worker = new Worker(AppSettings.contentFolder);
        return worker;
    }

    public static Worker activityState() { return getWorker(); }
}
