/*
 * Part of the LAN server's stand-in (stubs/): what the main screen uses of the test centre's LAN
 * server. client/settings/update stores the client settings a device sends and answers with the
 * centre's settings (business_name, business_address, refresh_interval, read from
 * stubs/data/main/centre.json); client/device/heartbeat records each heartbeat with the entries it
 * carries; simages/ serves the business logo (stubs/data/main/simages/business_logo.png).
 * Kept under target/stubs-state: client-settings.json (last settings by device code) and
 * heartbeats.json (the last 50 heartbeats).
 */
package stubs;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MainScreen {
    private MainScreen() {
    }

    public static final File SETTINGS = new File(StandIns.STATE, "client-settings.json");
    public static final File HEARTBEATS = new File(StandIns.STATE, "heartbeats.json");

    public static void install(LanServer lan) {
        File main = new File(lan.data, "main");
        lan.files("/simages/", new File(main, "simages"));
        lan.route("settings/update", (request, device, reply) -> {
            Map<String, Object> settings = clientSettings(request, reply);
            if (settings == null) return;
            synchronized (MainScreen.class) {
                Map<String, Object> devices = LanServer.load(SETTINGS, new TypeToken<Map<String, Object>>() { }.getType(), new LinkedHashMap<>());
                settings.put("updated", Instant.now().toString());
                devices.put(device, settings);
                LanServer.save(SETTINGS, devices);
            }
            reply.message = "Settings saved for seat " + settings.get("seat_number") + ".";
            reply.data.put("settings", centre(main));
        });
        lan.route("device/heartbeat", (request, device, reply) -> {
            Map<String, Object> settings = clientSettings(request, reply);
            if (settings == null) return;
            Map<String, Object> beat = new LinkedHashMap<>();
            beat.put("device", device);
            beat.put("time", Instant.now().toString());
            beat.put("seat_number", settings.get("seat_number"));
            beat.put("ongoing_exam", settings.get("ongoing_exam"));
            request.remove("settings");
            beat.put("entries", request);
            synchronized (MainScreen.class) {
                List<Object> beats = LanServer.load(HEARTBEATS, new TypeToken<List<Object>>() { }.getType(), new ArrayList<>());
                beats.add(beat);
                LanServer.save(HEARTBEATS, beats.subList(Math.max(0, beats.size() - 50), beats.size()));
            }
            reply.message = "Heartbeat received.";
            reply.data.put("settings", centre(main));
        });
    }

    /** The client's own settings (AppSettings.buildRequestParams), which every request carries. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> clientSettings(Map<String, Object> request, LanServer.Reply reply) {
        Object settings = request.get("settings");
        if (!(settings instanceof Map) || !((Map<String, Object>) settings).containsKey("seat_number")) {
            reply.fail("The request carries no client settings.");
            return null;
        }
        return new LinkedHashMap<>((Map<String, Object>) settings);
    }

    private static Map<String, Object> centre(File main) throws IOException {
        return LanServer.load(new File(main, "centre.json"), new TypeToken<Map<String, Object>>() { }.getType(), null);
    }
}
