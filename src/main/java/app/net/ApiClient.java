/*
 * Builds encrypted POST requests. Each send method derives a 32-character key from
 * AppSettings.deviceCode and stores it in the key field, then hands off to post. post serializes
 * the parameter map with Gson, encrypts it with that key and queues a TextRequest on the
 * AppController's shared Volley queue. On reply, ResponseListener reads the same key back through
 * the CallbackHolder's client to decrypt it, so the key field must stay unchanged until the reply
 * arrives. sendWithChecksum shuffles characters with a generator whose state lives in static
 * RandomSeed fields, so every call shares and advances that state.
 */
package app.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallatec.testcentreclient.act.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import app.db.ops.DialogHelper;
import app.math.ResultCallback;
import app.settings.AppSettings;
import shape.RandomSeed;

public final class ApiClient implements Response.ErrorListener {
    // Encryption key, or the callback holder when used as an error listener
    public Object key;

    /**
     * The key stays empty until one of the send methods derives a real one.
     */
    public ApiClient() {
        this.key = "";
    }

    public final void sendSigned(String urlString, Map params,
                                 ResultCallback callback) {
        // urlString is appended to the base URL, so callers pass a path relative to it.
        String url = AppSettings.buildBaseUrl(true)
                + urlString;
        String unique = AppSettings.deviceCode;
        // The key material is deviceCode, then its hash, then deviceCode again, hashed once more.
        // Only the first 32 characters are kept, so a hash shorter than 32 characters would make
        // substring throw.
        String key = unique + DialogHelper.hash(unique) + unique;
        key = DialogHelper.hash(key);
        this.key = key.substring(0, 32);
        // Uses a 20-second timeout.
        this.post(url, params, 20000, callback);
    }

    public final void sendWithChecksum(String url, HashMap params,
                                       ResultCallback callback) {
        params.put("settings", AppSettings.buildRequestParams());
        // The doubled device code is the string to shuffle. The weighted sums of it and of its
        // reverse are handed to RandomSeed, and nextRandom then reads and advances the static
        // RandomSeed.stateZ and stateW fields.
        String key = AppSettings.deviceCode
                + AppSettings.deviceCode;
        String reversed = this.reverse(key);
        new RandomSeed(
                this.weightedSum(key),
                this.weightedSum(reversed));
        int len = key.length();
        String[] segments = this.letters(key);

        // Shuffle the characters with the seeded generator
        for(int n = 0; n < len; ++n) {
            // Position n swaps with an index in [n, len-1], because nextRandom stays below 1 and
            // so floor(k) is at most len-n-1. Example: with len 8, n 3 and a draw of 0.62, k is 5
            // * 0.62 = 3.1 and index is 3 + 3 = 6.
            double maxInterval = len - n;
            double k = nextRandom() * (double) maxInterval;
            
            int index = n + (int) Math.floor(k);
            // When index equals n, the swap would change nothing.
            if (n != index)
                this.swap(segments, n, index);
        }
        
        String keyVal = "";
        
        // Joining the one-character strings rebuilds a permutation of the doubled device code.
        for (String i : segments)
            keyVal += i;
        
        // The hash of the shuffled string is reversed, then cut to 32 characters to form the key.
        this.key = this.reverse(DialogHelper.hash(keyVal));
        this.key = ((String) this.key).substring(0, 32);
        // Uses a 60-second timeout, longer than sendSigned's.
        this.post(url, params, 60000, callback);
    }

    /**
     * Returns the send time as milliseconds since the epoch, taken just before the request is
     * queued.
     */
    public final String post(String url, Map map, int timeout, ResultCallback callback) {
        String data = "";
        Gson gson = new Gson();

        // Writes into the caller's map, so the map passed in is changed.
        map.put("settings", AppSettings.buildRequestParams());
        try {
            // If encryption throws, data stays empty and an empty body is still sent.
            data = DialogHelper.encrypt(gson.toJson(map), 
                    (String) this.key);
        } catch (Exception e) {
            // do nothing
        }
        
        // Kind 1 makes CallbackHolder.notifyCallback deliver a no-argument ApiResponse ("Unable to
        // connect.") on network errors. One holder backs both listeners, so success and failure
        // reach the same callback.
        CallbackHolder client = new CallbackHolder(this, callback, 1);
        ResponseListener listener = new ResponseListener(client);
        ResponseListener errorListener = new ResponseListener(client);

        HashMap<String, String> parameters = new HashMap<>();
        // The Authorization header carries the device code as a bearer token.
        parameters.put("Authorization", "Bearer " + AppSettings.deviceCode);
        String time = String.valueOf((new Timestamp(System.currentTimeMillis())).getTime());
        TextRequest request = new TextRequest(url, listener, errorListener, data,
                parameters);
        // Zero retries with a multiplier of 1.0, so one timeout goes straight to the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0,
                1.0F));
        
        AppController controller = AppController.getInstance();
        TextUtils.isEmpty(time);
        // The queue is created on the first post and kept on the controller for later requests.
        if (controller.requestQueue == null)
            controller.requestQueue = DialogHelper.newRequestQueue(controller.getApplicationContext());
        controller.requestQueue.add(request);
        
        return time;
    }

    // Multiply-with-carry step on the shared generator state, scaled into (0, 1)
    private static double nextRandom() {
        long stateZ = RandomSeed.stateZ;
        // The Z step multiplies the low 16 bits by 36969 and adds the high part as carry. A result
        // of 2^32 or more is brought down by a single subtraction.
        long nextZ = (stateZ & 0xffffL) * 36969L + (stateZ >>> 16);
        RandomSeed.stateZ = nextZ;
        if (nextZ >= 4294967296L)
            RandomSeed.stateZ = nextZ - 4294967296L;

        long stateW = RandomSeed.stateW;
        // The W step works the same way with multiplier 18000.
        long nextW = (0xffffL & stateW) * 18000L + (stateW >>> 16);
        RandomSeed.stateW = nextW;
        if (nextW >= 4294967296L)
            RandomSeed.stateW = nextW - 4294967296L;

        // The binary string of stateZ goes through RandomSeed.padBinary, then substring(16), then
        // padBinary again. The result is parsed as base 2 and added to stateW.
        long value = Long.valueOf(RandomSeed.padBinary(
                RandomSeed.padBinary(Long.toBinaryString(RandomSeed.stateZ), true).substring(16), false), 2)
                + RandomSeed.stateW;
        if (value >= 4294967296L)
            value -= 4294967296L;

        // Adding 1 above and 2 below keeps the result above 0. A value in 0..2^32-1 therefore maps
        // strictly into (0, 1); for example, value 0 gives 1/(2^32+2).
        return (value + 1.0) / (Math.pow(2.0, 32.0) + 2.0);
    }

    // Sum of each character times its 1-based position
    private int weightedSum(String s) {
        // Example: "ab" gives 97*1 + 98*2 = 293, and its reverse "ba" gives 98*1 + 97*2 = 292. The
        // int sum wraps on overflow for very long strings.
        int sum = 0;
        for (int i = 0; i < s.length(); ++i)
            sum += s.charAt(i) * (i + 1);

        return sum;
    }

    private void swap(String[] ca, int i,
                      int j) {
        String temp = ca[i];
        ca[i] = ca[j];
        ca[j] = temp;
    }

    /**
     * Splits the string into one-character strings so the shuffle can swap whole elements.
     */
    private String[] letters(String s) {
        int l = s.length();
        String[] ca = new String[l];

        for(int i = 0; i < l; ++i) {
            ca[i] = s.substring(i, i + 1);
        }
        
        return ca;
    }
    
    private String reverse(String s) {
        char[] ca = s.toCharArray();
        int l = ca.length;
        
        // Swaps mirror pairs up to the middle. An odd-length string keeps its middle character,
        // and empty or single-character strings come back unchanged.
        if (l != 1)
            for (int i = 0, half = l / 2; i < half; ++i) {
                char tmp = ca[i];
                ca[i] = ca[l - i - 1];
                ca[l - i - 1] = tmp;
            }
        
        return String.valueOf(ca);
    }

    /**
     * Here key holds the CallbackHolder, and a later send on this instance would overwrite it.
     */
    public ApiClient(CallbackHolder holder) {
        this.key = holder;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Valid only on instances built with the CallbackHolder constructor; a String key would
        // fail this cast.
        CallbackHolder client = (CallbackHolder) this.key;
        if (client != null) {
            error.getMessage();
            client.notifyCallback();
        }
    }
}
