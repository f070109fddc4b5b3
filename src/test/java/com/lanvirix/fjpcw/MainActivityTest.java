/*
 * Tests MainActivity as the host sees it. Each test builds a fresh Host, plays the Dart side on
 * the app's channels, and checks the replies and the lines in toDart. Phone identifiers and
 * network state are set on Robolectric's shadows. The IM library is the jnicaller class, whose
 * events come back through the activity.
 */
package com.lanvirix.fjpcw;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.calbevan.appkey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * F2A and ANDROID are method channels that Dart calls into, A2F is where the app calls Dart,
     * and NET is the event channel that carries network changes.
     */
    private static final String F2A = "channel_flutter2android";
    private static final String A2F = "channel_android2flutter";
    private static final String ANDROID = "myflutterhelo.flutter.io/android";
    private static final String NET = "com.myflutterhelo.test/netChanged";

    @Test
    public void launchingTheAppRegistersItsChannels() {
        Host host = new Host();
        assertEquals(MainActivity.class.getName(), host.launch.getComponent().getClassName());
        assertEquals("com.lanvirix.fjpcw", host.activity.getPackageName());
        // Robolectric starts with the permission not granted, so the check is false; a method a
        // handler does not know answers notImplemented rather than an error.
        assertEquals("success false", host.call(F2A, "is_permission_ok", null));
        assertEquals("notImplemented", host.call(F2A, "no_such_method", null));
        assertEquals("success ok", host.call(ANDROID, "android_add", null));
        assertEquals("notImplemented", host.call(ANDROID, "no_such_method", null));
    }

    @Test
    public void devidIsEmptyWithoutThePermissionElseFromTheLargerImeiElseFromTheLargerMeid() {
        Host host = new Host();
        ShadowTelephonyManager tm = shadowOf(host.activity.getSystemService(TelephonyManager.class));
        tm.setMeid(0, "A0000012345678");
        tm.setImei(0, "123456789012345");
        tm.setImei(1, "0123456789012345");
        // Without READ_PHONE_STATE the reply is an empty devid, even though identifiers are set.
        assertEquals("success ", host.call(F2A, "get_devid", null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        // Slot 1's "0123456789012345" wins over slot 0's fifteen-digit IMEI although both have the
        // same numeric value, and below, that fifteen-digit IMEI wins over "99"; both picks match
        // taking the longer string.
        assertEquals("success " + appkey.gen_appkey_from_imei_or_meid("0123456789012345", 10), host.call(F2A, "get_devid", null));
        tm.setImei(1, "99");
        assertEquals("success 10932159030390c", host.call(F2A, "get_devid", null));
        // With one IMEI null and the other empty, the devid falls back to the MEIDs:
        // "A0000012345678" is chosen over "9FFFFFFFFFFFFF" and encoded with 16 instead of 10.
        tm.setImei(0, null);
        tm.setImei(1, "");
        tm.setMeid(1, "9FFFFFFFFFFFFF");
        assertEquals("success " + appkey.gen_appkey_from_imei_or_meid("A0000012345678", 16), host.call(F2A, "get_devid", null));
    }

    @Test
    public void theUsersAnswerToThePermissionDialogReachesDart() {
        Host host = new Host();
        // true only means the request was started; the user's answer arrives later through
        // onRequestPermissionsResult.
        assertEquals("success true", host.call(F2A, "get_permission", null));
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(List.of(READ_PHONE_STATE), List.of(request.requestedPermissions));
        assertEquals(MainActivity.code_READ_PHONE_STATE, request.requestCode);
        host.answerPermissionDialog(false);
        // An empty results array, as Android gives for an interrupted request, is also read as a
        // refusal, which is why Dart receives cmd_no_permission twice.
        host.activity.onRequestPermissionsResult(MainActivity.code_READ_PHONE_STATE, request.requestedPermissions, new int[0]);
        assertEquals("success false", host.call(F2A, "is_permission_ok", null));
        assertEquals("success true", host.call(F2A, "get_permission", null));
        host.answerPermissionDialog(true);
        assertEquals("success true", host.call(F2A, "is_permission_ok", null));
        assertEquals(List.of("call " + A2F + " cmd_no_permission()", "call " + A2F + " cmd_no_permission()",
                "call " + A2F + " cmd_ok_permission()"), host.toDart);
    }

    @Test
    public void netChangedStreamsEachBroadcastUntilCancelled() {
        Host host = new Host();
        // Listening registers the receiver; each broadcast becomes "wifi" or "data", followed by 1
        // for connected and 0 for not.
        host.messenger.listenFromDart(NET, null);
        Host.broadcast(TYPE_WIFI, true);
        Host.broadcast(TYPE_WIFI, false);
        Host.broadcast(TYPE_MOBILE, true);
        Host.broadcast(TYPE_MOBILE, false);
        // After cancel, the WIFI broadcast yields nothing, and destroying the activity afterwards
        // must go through without error.
        host.messenger.cancelFromDart(NET, null);
        Host.broadcast(TYPE_WIFI, true);
        host.controller.pause().stop().destroy();
        assertEquals(List.of("event " + NET + ": wifi:1", "event " + NET + ": wifi:0", "event " + NET + ": data:1",
                "event " + NET + ": data:0"), host.toDart);
    }

    @Test
    public void destroyingTheActivityWhileListeningUnregistersTheReceiver() {
        Host host = new Host();
        host.messenger.listenFromDart(NET, null);
        // Destroying without a cancel must unregister the receiver as well, or the later broadcast
        // would still reach Dart.
        host.controller.pause().stop().destroy();
        Host.broadcast(TYPE_WIFI, true);
        assertTrue(host.toDart.isEmpty());
    }

    @Test
    public void netConnectionedFollowsTheActiveNetwork() {
        Host host = new Host();
        // Only a connected active network gives true; a disconnected network and no network both
        // give false.
        Host.setActiveNetwork(Host.network(TYPE_WIFI, true));
        assertEquals("success true", host.call(ANDROID, "get_netConnectioned", null));
        Host.setActiveNetwork(Host.network(TYPE_MOBILE, false));
        assertEquals("success false", host.call(ANDROID, "get_netConnectioned", null));
        Host.setActiveNetwork(null);
        assertEquals("success false", host.call(ANDROID, "get_netConnectioned", null));
    }

    @Test
    public void androidAddSumsTwoDoublesOrSaysOk() {
        Host host = new Host();
        // 1.5 + 2.25 = 3.75; with b missing, as with no arguments at all, the reply is "ok".
        assertEquals("success 3.75", host.call(ANDROID, "android_add", Map.of("a", 1.5, "b", 2.25)));
        assertEquals("success ok", host.call(ANDROID, "android_add", Map.of("a", 1.5)));
    }

    @Test
    public void startXimSoOpensCommonFuncWhoseEventsReachDart() {
        Host host = new Host();
        String login = "{\"cmd\":\"xim_login\",\"uid\":\"u1\"}";
        // Before start_xim_so, jnicaller.setParam refuses commands with -1 and delivers nothing.
        assertEquals("success -1", host.call(F2A, "common_func", login));
        assertEquals("success success", host.call(F2A, "start_xim_so", "{\"server\":\"localhost\"}"));
        // The xim_start event comes from jnicaller's own thread through onImCallback and reaches
        // Dart on A2F.
        assertEquals(List.of("call " + A2F + " ({\"cmd\":\"xim_start\",\"ret\":0})"), host.toDart);
        assertEquals("success 0", host.call(F2A, "common_func", login));
        // Once the library is started, the login is kept and echoed back with "ret":0 appended.
        assertEquals("call " + A2F + " ({\"cmd\":\"xim_login\",\"uid\":\"u1\",\"ret\":0})", host.toDart.get(1));
        // Text that is not JSON gives -1 and no event, which the final size of 2 confirms.
        assertEquals("success -1", host.call(F2A, "common_func", "not json"));
        // common_func_get returns the text stored under the cmd, or an empty string for a cmd
        // never set.
        assertEquals("success " + login, host.call(F2A, "common_func_get", "{\"cmd\":\"xim_login\"}"));
        assertEquals("success ", host.call(F2A, "common_func_get", "{\"cmd\":\"xim_logout\"}"));
        assertEquals(2, host.toDart.size());
    }

    @Test
    public void setNetAnswersZero() {
        Host host = new Host();
        for (String method : List.of("set_net_wifi", "set_net_data", "set_net_closed")) {
            // jnicaller stores each of the three network commands as its network state and answers
            // 0.
            assertEquals("success 0", host.call(F2A, method, null));
        }
    }

    @Test
    public void getUuidGivesTheSameUuidTwice() {
        Host host = new Host();
        String uuid = host.call(F2A, "get_uuid", null);
        // 36 characters of hex digits and dashes is the canonical UUID text; the second call must
        // match because jnicaller keeps one UUID per process.
        assertTrue(uuid, uuid.matches("success [0-9a-f-]{36}"));
        assertEquals(uuid, host.call(F2A, "get_uuid", null));
    }
}
