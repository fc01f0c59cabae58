package app.db.ops;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.AppController;
import com.gallatec.testcentreclient.cqu.LectureFileAttribute;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.zenvotro.nicev.RoundButton;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers: dialogs, icons and bitmaps, view rows, hashing and ciphers, and the Volley
 * request queue and network utilities.
 */
public final class DialogHelper
{
    // Icons loaded once and kept for reuse by the screens that show them.
    public static Bitmap subjectIcon;
    public static Bitmap submitIcon;
    public static Bitmap hideIcon;
    public static Bitmap showIcon;
    public static Bitmap resultIcon;
    public static Bitmap testIcon;
    // Icon of each lecture file type -> the file extensions of that type.
    public static Map<Bitmap, String[]> extensionIcons;

    public static DisplayMetrics metrics;

    // Volley logs a request taking longer than this, in milliseconds.
    public static final int SLOW_REQUEST_THRESHOLD_MS = 3000;

    /**
     * Shows an alert with a title and message. A button whose text is empty is left out; the
     * positive button runs listener, the negative one only closes the dialog.
     */
    public static void showMessage(Context context, String message, String title, String positiveText,
                                   DialogInterface.OnClickListener listener, String negativeText)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if(positiveText != null && positiveText.length() > 0)
            builder.setPositiveButton(positiveText, listener);
        if(negativeText != null && negativeText.length() > 0)
            builder.setNegativeButton(negativeText, null);
        builder.show();
    }

    public static void showDialog(Context context, String message, String title, String positiveText, DialogInterface.OnClickListener listener, String negativeText) { showMessage(context, message, title, positiveText, listener, negativeText); }

    public static void showMessageDialog(Context context, String message, String title, String positiveText, DialogInterface.OnClickListener listener, String negativeText) { showMessage(context, message, title, positiveText, listener, negativeText); }

    public static void showConfirmDialog(Context context, String message, String title, String positiveText, DialogInterface.OnClickListener listener, String negativeText) { showMessage(context, message, title, positiveText, listener, negativeText); }

    /**
     * Shows a modal "please wait" dialog with a spinner and returns it; the caller dismisses it.
     */
    public static AlertDialog createProgressDialog(Context context)
    {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("Please wait...")
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showProgress(Context context) { return createProgressDialog(context); }

    /**
     * Draws a drawable resource (bitmap or vector) into a Bitmap of its intrinsic size.
     */
    public static Bitmap loadBitmap(Context context, int resId)
    {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if(drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadIcon(Context context, int resId) { return loadBitmap(context, resId); }

    public static Bitmap decodeDrawable(Context context, int resId) { return loadBitmap(context, resId); }

    /**
     * Returns a copy of the bitmap with every visible pixel painted in color, keeping its alpha.
     */
    public static Bitmap tintBitmap(Bitmap source, int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
        return bitmap;
    }

    public static Bitmap tintedIcon(Context context, int resId, int color)
    {
        return tintBitmap(loadBitmap(context, resId), color);
    }

    public static Bitmap loadTintedIcon(Context context, int resId, int color) { return tintedIcon(context, resId, color); }

    public static Bitmap getTintedBitmap(Context context, int resId, int color) { return tintedIcon(context, resId, color); }

    /**
     * A stand-in picture: the icon, in black or white for contrast, on a square filled with
     * color.
     */
    public static Bitmap createDefaultAvatar(Context context, int iconRes, int color)
    {
        Bitmap icon = tintedIcon(context, iconRes, contrastColor(color));
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(icon, 0, 0, null);
        return bitmap;
    }

    public static Bitmap createPlaceholderBitmap(Context context, int iconRes, int color) { return createDefaultAvatar(context, iconRes, color); }

    /**
     * Loads the lecture list icons: one per file type, each with the extensions of that type,
     * and the icon of a test.
     */
    public static void loadIcons()
    {
        Context context = AppController.getInstance().getApplicationContext();
        testIcon = loadBitmap(context, R.drawable.file_test);
        Map<Bitmap, String[]> icons = new LinkedHashMap<>();
        icons.put(loadBitmap(context, R.drawable.file_image), LectureFileAttribute.IMAGE_EXTENSION);
        icons.put(loadBitmap(context, R.drawable.file_video), LectureFileAttribute.VIDEO_EXTENSION);
        icons.put(loadBitmap(context, R.drawable.file_audio), LectureFileAttribute.AUDIO_EXTENSION);
        icons.put(loadBitmap(context, R.drawable.file_pdf), LectureFileAttribute.PDF_EXTENSION);
        icons.put(loadBitmap(context, R.drawable.file_text), LectureFileAttribute.TEXT_EXTENSION);
        icons.put(loadBitmap(context, R.drawable.file_sheet), LectureFileAttribute.SHEET_EXTENSION);
        icons.put(loadBitmap(context, R.drawable.file_zip), LectureFileAttribute.ZIP_EXTENSION);
        extensionIcons = icons;
    }

    /**
     * PNG data URI of the bitmap, for an img src.
     */
    public static String encodeBitmap(Bitmap bitmap)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeBase64(Bitmap bitmap) { return encodeBitmap(bitmap); }

    public static String describeSnapshot(Bitmap bitmap) { return encodeBitmap(bitmap); }

    /**
     * Black or white, whichever reads better on the given colour (YUV luminance).
     */
    public static int contrastColor(int color)
    {
        double lum = (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255;
        return lum > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Draws text centred in rect. With a matrix, rect is mapped through it and the text is drawn
     * there with the canvas's own matrix, which is left as it is.
     */
    public static void drawText(Canvas canvas, String text, Paint paint, RectF rect, Matrix matrix)
    {
        RectF bounds = new RectF(rect);
        if(matrix != null)
            matrix.mapRect(bounds);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, bounds.centerX() - paint.measureText(text) / 2, bounds.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }

    /**
     * Width of the text and height of the font's line, rounded up.
     */
    public static Size measureText(Paint paint, String text)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return new Size((int) Math.ceil(paint.measureText(text)), (int) Math.ceil(fm.descent - fm.ascent));
    }

    /**
     * Shows the voice button pressed while speech runs. Safe off the main thread.
     */
    public static void setSpeakingState(RoundButton button, boolean speaking)
    {
        button.pressed = speaking;
        button.postInvalidate();
    }

    public static Context wrapThemeContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        return MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the display metrics that getDensity and getScreenWidth report.
     */
    public static void prepare()
    {
        metrics = Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity()
    {
        if(metrics == null) prepare();
        return metrics.density;
    }

    public static int getScreenWidth()
    {
        if(metrics == null) prepare();
        return metrics.widthPixels;
    }

    /**
     * Lays views out in rows under a vertical container, (int) (1 / fraction) to a row. Each
     * row gets rowParams; in a row, views are itemWidth wide, minSpace apart, centred. Rows of
     * one view take the view itself with rowParams.
     */
    public static void arrange(ViewGroup container, List<? extends View> views, float fraction,
                               LinearLayout.LayoutParams rowParams, int itemWidth, int minSpace)
    {
        int perRow = Math.max(1, (int) (1 / fraction));
        LinearLayout row = null;
        for(int i = 0; i < views.size(); i++)
        {
            View view = views.get(i);
            if(perRow == 1)
            {
                container.addView(view, rowParams);
                continue;
            }
            if(i % perRow == 0)
            {
                row = new LinearLayout(container.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                container.addView(row, rowParams);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(minSpace / 2, minSpace / 2, minSpace / 2, minSpace / 2);
            row.addView(view, params);
        }
    }

    public static void arrangeViews(ViewGroup container, List<? extends View> views, float fraction, LinearLayout.LayoutParams rowParams, int itemWidth, int minSpace) { arrange(container, views, fraction, rowParams, itemWidth, minSpace); }

    public static void addRows(ViewGroup container, List<? extends View> views, float fraction, LinearLayout.LayoutParams rowParams, int itemWidth, int minSpace) { arrange(container, views, fraction, rowParams, itemWidth, minSpace); }

    /**
     * SHA-256 of the UTF-8 text, lowercase hex (64 characters).
     */
    public static String hash(String text)
    {
        return hexDigest("SHA-256", text);
    }

    /**
     * MD5 of the UTF-8 text, lowercase hex (32 characters).
     */
    public static String digest(String text)
    {
        return hexDigest("MD5", text);
    }

    private static String hexDigest(String algorithm, String text)
    {
        try
        {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for(byte b : bytes)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/CBC/PKCS5Padding with the UTF-8 bytes of the 32-character key; a random 16-byte IV is
     * put before the ciphertext and the whole is Base64 (no line breaks).
     */
    public static String encrypt(String plain, String key) throws Exception
    {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(body, 0, all, iv.length, body.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt: Base64 (any line wrapping), the first 16 bytes are the IV.
     */
    public static String decrypt(String text, String key) throws Exception
    {
        byte[] all = Base64.decode(text, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    /**
     * DES/CBC/PKCS5Padding of Base64 input (line breaks allowed), with the UTF-8 bytes of the
     * 8-character key and IV.
     */
    public static String decrypt(String base64, String key, String iv) throws Exception
    {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * Volley's queue as Volley.newRequestQueue builds it on every supported API level (a disk
     * cache and HurlStack), without naming the pre-API-9 Apache stack.
     */
    public static RequestQueue newRequestQueue(Context context)
    {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    public static RequestQueue createRequestQueue(Context context) { return newRequestQueue(context); }

    /**
     * A 304 answer: the cached body with the cached headers, overridden by the new ones (Volley's
     * NetworkUtility.getNotModifiedNetworkResponse, which is not public).
     */
    public static NetworkResponse notModifiedResponse(Request<?> request, long requestDuration, List<Header> responseHeaders)
    {
        Cache.Entry entry = request.getCacheEntry();
        if(entry == null)
            return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null, true, requestDuration, responseHeaders);
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for(Header header : responseHeaders)
            names.add(header.getName());
        List<Header> combined = new ArrayList<>(responseHeaders);
        if(entry.allResponseHeaders != null)
        {
            for(Header header : entry.allResponseHeaders)
                if(!names.contains(header.getName()))
                    combined.add(header);
        }
        else
        {
            for(Map.Entry<String, String> header : entry.responseHeaders.entrySet())
                if(!names.contains(header.getKey()))
                    combined.add(new Header(header.getKey(), header.getValue()));
        }
        return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, entry.data, true, requestDuration, combined);
    }

    /**
     * Reads the body into pooled buffers and closes the stream (Volley's
     * NetworkUtility.inputStreamToBytes).
     */
    public static byte[] readResponseBytes(InputStream in, int contentLength, ByteArrayPool pool) throws IOException
    {
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(pool, contentLength);
        byte[] buffer = null;
        try
        {
            buffer = pool.getBuf(1024);
            int count;
            while((count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
            return bytes.toByteArray();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                VolleyLog.v("Error occurred when closing InputStream");
            }
            pool.returnBuf(buffer);
            bytes.close();
        }
    }

    /**
     * Logs slow requests, or every request in debug (Volley's NetworkUtility.logSlowRequests).
     */
    public static void logResponse(long requestLifetime, Request<?> request, byte[] responseContents, int statusCode)
    {
        if(VolleyLog.DEBUG || requestLifetime > SLOW_REQUEST_THRESHOLD_MS)
        {
            VolleyLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                    request, requestLifetime, responseContents != null ? responseContents.length : "null",
                    statusCode, request.getRetryPolicy().getCurrentRetryCount());
        }
    }
}
