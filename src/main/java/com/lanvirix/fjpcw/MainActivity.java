/*
 * Hosts the Flutter UI and bridges it to native code and Android services over four channels.
 * configureFlutterEngine must run first. It stores this activity and the outgoing channel in
 * static fields, creates the main-thread Handler, and registers the handlers for incoming
 * commands, network-change events and the helper channel. Commands from Dart on
 * channel_flutter2android are dispatched by name to jnicaller calls, device-key generation or the
 * READ_PHONE_STATE permission APIs. Messages from native code enter through onImCallback, are
 * queued on the Handler and reach Dart through channel_android2flutter, which also carries the
 * permission outcomes.
 */
package com.lanvirix.fjpcw;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.calbevan.appkey;
import com.xim.jnicaller;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {
    /**
     * These names must match the strings the Dart side uses. The android2flutter and
     * flutter2android pair keeps outgoing calls apart from incoming commands.
     */
    private static final String CHANNEL = "myflutterhelo.flutter.io/android";
    private static final String CHANNEL_ANDROID_to_FLUTTER = "channel_android2flutter";
    private static final String CHANNEL_FLUTTER_to_ANDROID = "channel_flutter2android";
    private static final String NET_CHANGE_CHANNEL = "com.myflutterhelo.test/netChanged";
    public static final int code_READ_PHONE_STATE = 1;
    private BroadcastReceiver m_netStateChangeReceiver;
    private static MethodChannel m_channel_android2flutter;
    private static MethodChannel m_channel_flutter2android = null;
    /**
     * Set in configureFlutterEngine before the command handler is registered, so incoming commands
     * always find it. The permission calls and get_devid use it.
     */
    private static Activity thiz_content;
    private static final jnicaller jc = new jnicaller();
    private static final appkey ak = new appkey();
    /**
     * Created in configureFlutterEngine and bound to that thread's looper; onImCallback queues
     * messages on it.
     */
    private Handler mHandler = null;

    /**
     * Sends the JSON to Dart under an empty method name. The result callbacks ignore every
     * outcome, so failures go unreported.
     */
    public int onImCallback_in_mainloop(String content_in_json) {
        LOGE.d("logtest", "xim:" + content_in_json);
        m_channel_android2flutter.invokeMethod("", content_in_json, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
        return 0;
    }

    /**
     * Handler.sendMessage may be called from any thread. The JSON is only queued here, and
     * onImCallback_in_mainloop later runs on the handler's thread, which Flutter channels require.
     * mHandler is null until configureFlutterEngine has run.
     */
    public int onImCallback(String content_in_json) {
        Message msg = new Message();
        msg.obj = content_in_json;
        mHandler.sendMessage(msg);
        return 0;
    }

    private BroadcastReceiver createNetStateChangeReceiver(final EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every non-Wi-Fi network type is reported as data. The events are "wifi:1",
                // "wifi:0", "data:1" or "data:0", where 1 means connected.
                NetworkInfo net_info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (net_info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (net_info.isConnected()) {
                        events.success("wifi:1");
                    } else {
                        events.success("wifi:0");
                    }
                } else {
                    if (net_info.isConnected()) {
                        events.success("data:1");
                    } else {
                        events.success("data:0");
                    }
                }
            }
        };
    }

    /**
     * Reads cmd and, for xim_addgroup, the uid, gid, token and name fields, each defaulting to ""
     * when absent. Every path returns -1, including malformed JSON.
     */
    int test_add_group(String content_in_json) {
        try {
            JSONObject jo = new JSONObject(content_in_json);
            String cmd = "";
            try {
                cmd = jo.getString("cmd");
            } catch (JSONException e) {
            }
            LOGE.d("logtest", "cmd=" + cmd);
            if (cmd.equals("xim_addgroup")) {
                String uid = "";
                String gid = "";
                String token = "";
                String name = "";
                try {
                    uid = jo.getString("uid");
                } catch (JSONException e) {
                }
                try {
                    gid = jo.getString("gid");
                } catch (JSONException e) {
                }
                try {
                    token = jo.getString("token");
                } catch (JSONException e) {
                }
                try {
                    name = jo.getString("name");
                } catch (JSONException e) {
                }
            }
        } catch (JSONException je) {
            LOGE.d("logtest", "badjson," + je.toString());
        }
        return -1;
    }

    int common_func(String content_in_json) {
        return jnicaller.setParam(content_in_json);
    }

    String common_func_get(String content_in_json) {
        return jc.getParam(content_in_json);
    }

    CB_flutter2android cb_flutter2android = new CB_flutter2android();
    class CB_flutter2android implements MethodChannel.MethodCallHandler {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            // Every reply is sent through result.success, and any unknown method gets
            // notImplemented. common_func, start_xim_so and common_func_get call toString on the
            // arguments, so they need non-null arguments.
            if (call.method.equals("common_func")) {
                int ret = common_func(call.arguments.toString());
                result.success(String.valueOf(ret));
            } else if (call.method.equals("start_xim_so")) {
                LOGE.d("logtest", "start_xim_so...");
                start_xim_so(call.arguments.toString());
                result.success("success");
            }
            else if (
                    (call.method.equals("set_net_wifi"))||
                            (call.method.equals("set_net_data"))||
                            (call.method.equals("set_net_closed"))
                    ) {
                LOGE.d("logtest", call.method + "...");
                // The method name itself is passed as the parameter, so Dart needs no arguments
                // for these three.
                int ret = jc.setParam(call.method);
                result.success(String.valueOf(ret));
            }
            else if (call.method.equals("get_uuid")) {
                LOGE.d("logtest", "get_uuid...");
                String uuid = jc.getParam("get_uuid");
                result.success(uuid);
            }
            else if (call.method.equals("common_func_get")) {
                String str_ret = common_func_get(call.arguments.toString());
                result.success(str_ret);
            } else if (call.method.equals("get_devid")) {
                LOGE.d("logtest", "get_devid...");
                // get_appkey returns "" when the permission is missing or no identifier parses.
                String devid = ak.get_appkey(thiz_content);
                result.success(devid);
            } else if (call.method.equals("get_permission")) {
                LOGE.d("logtest", "get_permission...");
                // The request is asynchronous, so "true" only means it was issued. The user's
                // answer arrives later through onRequestPermissionsResult as cmd_ok_permission or
                // cmd_no_permission.
                ActivityCompat.requestPermissions(thiz_content,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        code_READ_PHONE_STATE);
                result.success("true");
            } else if (call.method.equals("is_permission_ok")) {
                LOGE.d("logtest", "is_permission_ok...");
                int ret = ActivityCompat.checkSelfPermission(thiz_content,
                        Manifest.permission.READ_PHONE_STATE);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    result.success("false");
                } else {
                    result.success("true");
                }
            } else {
                result.notImplemented();
            }
            // This logging runs after the reply for every command, unknown ones included.
            if (call.arguments != null) {
                LOGE.d("logtest", "cb_flutter2android, arg: " + call.arguments.toString());
            } else {
                LOGE.d("logtest", "cb_flutter2android, mtd: " + call.method);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The field is null when Dart never listened or has already cancelled. Unregistering a
        // receiver that is not registered throws, so this check covers both cases.
        if (m_netStateChangeReceiver != null) {
            unregisterReceiver(m_netStateChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == code_READ_PHONE_STATE) {
            // An empty grantResults, as from an interrupted request, counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LOGE.d("logtest", "code_READ_PHONE_STATE permission granted!");
                // Dart receives an empty-string argument, and its reply is ignored.
                m_channel_android2flutter.invokeMethod("cmd_ok_permission", "", new MethodChannel.Result() {
                    @Override
                    public void success(@Nullable Object result) {
                    }

                    @Override
                    public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
            } else {
                LOGE.d("logtest", "code_READ_PHONE_STATE permission faild!");
                m_channel_android2flutter.invokeMethod("cmd_no_permission", "", new MethodChannel.Result() {
                    @Override
                    public void success(@Nullable Object result) {
                    }

                    @Override
                    public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Logs the value from version(), then calls init with this activity before calling start with
     * the JSON from Dart.
     */
    void start_xim_so(String str_init_content_in_json) {
        String str_version = jc.version();
        LOGE.d("logtest", str_version);
        jc.init(this);
        jc.start(str_init_content_in_json);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // A Handler built without a looper binds to the calling thread's looper.
        // configureFlutterEngine runs on the main thread, so queued messages are delivered there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onImCallback_in_mainloop((String) msg.obj);
            }
        };
        thiz_content = this;
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Lets the Flutter content draw beneath a translucent status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Stored in a static field so onImCallback_in_mainloop and onRequestPermissionsResult can
        // reach it.
        m_channel_android2flutter = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_ANDROID_to_FLUTTER);

        m_channel_flutter2android = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_FLUTTER_to_ANDROID);
        m_channel_flutter2android.setMethodCallHandler(cb_flutter2android);

        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), NET_CHANGE_CHANNEL)
                .setStreamHandler(new EventChannel.StreamHandler() {

                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        // Each listen registers a new receiver bound to the current sink. onCancel
                        // clears the field so onDestroy does not unregister it again.
                        m_netStateChangeReceiver = createNetStateChangeReceiver(events);
                        registerReceiver(m_netStateChangeReceiver, new IntentFilter(
                                ConnectivityManager.CONNECTIVITY_ACTION));
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        unregisterReceiver(m_netStateChangeReceiver);
                        m_netStateChangeReceiver = null;
                    }
                });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler(
                        new MethodChannel.MethodCallHandler() {
                            @Override
                            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                                if (call.method.equals("get_netConnectioned")) {
                                    LOGE.d("logtest", "get_netConnectioned...");
                                    boolean isConnectioned = NetUtil.isNetworkConnected(getApplicationContext());
                                    result.success(isConnectioned);
                                } else if (call.method.equals("android_add")) {
                                    LOGE.d("logtest", "android_add...");
                                    // a and b are read as Double. If either is missing, the reply
                                    // is the string "ok" instead of a number.
                                    if (call.hasArgument("a") && call.hasArgument("b")) {
                                        double a = call.<Double>argument("a");
                                        double b = call.<Double>argument("b");
                                        double sum = a + b;
                                        result.success(sum);
                                    } else {
                                        result.success("ok");
                                    }
                                } else {
                                    result.notImplemented();
                                }
                            }
                        }
                );
    }
}
