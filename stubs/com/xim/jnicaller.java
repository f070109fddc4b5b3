// Stand-in for the Java face of the native IM library (libxim), which can't be had here. No
// network and no IM server: it keeps its state per process, as a loaded native library does, and
// delivers its events to the activity's onImCallback(String) from a thread of its own, as the
// native library does through JNI. It waits for that thread, so that runs are repeatable.
package com.xim;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class jnicaller {
    private static Activity activity;
    private static boolean started = false;
    private static String net_state = "";
    private static String uuid;
    private static final Map<String, String> params = new HashMap<>();

    public String version() {
        return "xim stand-in 1.0";
    }

    public void init(Activity activity) {
        jnicaller.activity = activity;
    }

    public void start(String str_init_content_in_json) {
        int ret = 0;
        try {
            new JSONObject(str_init_content_in_json);
            started = true;
        } catch (JSONException e) {
            ret = -1;
        }
        deliver("{\"cmd\":\"xim_start\",\"ret\":" + ret + "}");
    }

    /**
     * A bare set_net_wifi, set_net_data or set_net_closed is kept as the network state. Otherwise a
     * JSON object with a cmd is kept under it and echoed as an event with "ret":0, once started.
     */
    public static int setParam(String param) {
        if (param.equals("set_net_wifi") || param.equals("set_net_data") || param.equals("set_net_closed")) {
            net_state = param;
            return 0;
        }
        try {
            JSONObject jo = new JSONObject(param);
            String cmd = jo.getString("cmd");
            if (!started) {
                return -1;
            }
            params.put(cmd, param);
            deliver(jo.put("ret", 0).toString());
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    /** get_uuid gives this process's UUID; a JSON object with a cmd gives what was kept under it. */
    public String getParam(String param) {
        if (param.equals("get_uuid")) {
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
            }
            return uuid;
        }
        try {
            String kept = params.get(new JSONObject(param).getString("cmd"));
            return kept == null ? "" : kept;
        } catch (JSONException e) {
            return "";
        }
    }

    private static void deliver(String content_in_json) {
        Thread thread = new Thread(() -> {
            try {
                activity.getClass().getMethod("onImCallback", String.class).invoke(activity, content_in_json);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "xim");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
