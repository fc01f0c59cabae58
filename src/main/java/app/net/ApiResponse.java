/*
 * Wraps a decoded server reply, or a local failure, in success, status, message and data fields.
 * success means a reply was understood, while status is the server's own flag. Every constructor
 * ends in applySettings, which does three things: it publishes success as AppSettings.connected,
 * reapplies the refresh interval to the PollingScheduler timer and runs the scheduler's check
 * callback.
 */
package app.net;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

import app.calc.PollingScheduler;
import app.settings.AppSettings;

public final class ApiResponse {
    public boolean success = false;
    public boolean status = false;
    public String message = "";
    public Map data = new LinkedTreeMap<String, Object>();

    public ApiResponse(Map map) {

        try {
            // success is set first and reset in the catch. A missing "message" or a non-Boolean
            // "status" throws, and the response is then reported as invalid.
            this.success = true;
            this.status = ((Boolean) map.get("status"));
            this.message = map.get("message").toString();
            // data holds the whole reply map, not only its "data" entry.
            this.data = map;

            if (this.data.containsKey("data")) {
                Map data = (Map) this.data.get("data");
                Map settings = (Map) data.get("settings");

                // Settings are applied before applySettings reads refreshInterval, so a new
                // interval takes effect with this same response.
                if (settings != null)
                    AppSettings.applySettings(settings);
            }
        } catch (Exception e) {
            this.success = false;
            this.status = false;
            this.message = "Oops!. We obtained an invalid response from our server. Please try again.";
        }

        this.applySettings();
    }

    public ApiResponse() {
        this.success = false;
        this.status = false;
        this.message = "Unable to connect.";
        this.applySettings();
    }

    /**
     * Means the server was reached but the reply was unusable, so AppSettings.connected stays
     * true.
     */
    public ApiResponse(String str) {
        this.success = true;
        this.status = false;
        this.message = str;
        this.applySettings();
    }

    public final void applySettings() {
        AppSettings.connected = this.success;
        PollingScheduler scheduler = PollingScheduler.getInstance();

        if (scheduler.timer != null) {
            // refreshInterval is in seconds; 30 gives 30000 ms. Zero or negative leaves the
            // previous delay in place.
            int delay = AppSettings.refreshInterval * 1000;
            
            if (delay > 0)
                scheduler.timer.delay = delay;
        }

        Runnable callback = scheduler.checkCallback;
        
        if (callback != null) {
            try {
                // Exceptions from the check callback are caught, so the constructor still
                // completes.
                callback.run();
            } catch (Exception e) {
            }
        }
    }
}
