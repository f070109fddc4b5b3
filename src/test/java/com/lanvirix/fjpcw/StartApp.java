/*
 * Runs a plain-text script against the app under Robolectric so its behaviour can be watched by
 * hand. Each line that is neither blank nor a # comment is one step: a keyword and up to three
 * words, mapped onto Host or shadow calls. After each step the main looper is idled, and whatever
 * reached Dart is printed and cleared. That way the output sits under the step that caused it.
 */
package com.lanvirix.fjpcw;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app as Android does and runs the script named by -Dscript, one step a line (see the
 * README). Prints each reply, each call that Android makes to Dart, each event, and the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        // Sending Robolectric's log to stdout interleaves the app's log lines with the script's
        // output.
        ShadowLog.stream = System.out;
        Host host = new Host();
        // The script path comes from -Dscript; without it, Paths.get receives null and the run
        // fails before any step.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 4 keeps the rest of the line whole as the fourth word, so a JSON
            // argument containing spaces reaches argument() intact.
            String[] words = line.trim().split(" ", 4);
            switch (words[0]) {
                case "call":
                    System.out.println("reply: " + host.call(words[1], words[2], argument(words.length > 3 ? words[3] : "")));
                    break;
                case "listen":
                    host.messenger.listenFromDart(words[1], null);
                    break;
                case "cancel":
                    host.messenger.cancelFromDart(words[1], null);
                    break;
                case "broadcast":
                    // Any word other than "wifi" means mobile, and anything other than "connected"
                    // means disconnected.
                    Host.broadcast(words[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                            words[2].equals("connected"));
                    break;
                case "network":
                    // The active network set here is always a WIFI one; only "none" clears it.
                    Host.setActiveNetwork(words[1].equals("none") ? null
                            : Host.network(ConnectivityManager.TYPE_WIFI, words[1].equals("connected")));
                    break;
                case "permission":
                    host.answerPermissionDialog(words[1].equals("grant"));
                    break;
                case "imei":
                    // The slot is words[1] and the value words[2], so a script can set any
                    // non-empty string but never null.
                    shadowOf(host.activity.getSystemService(TelephonyManager.class)).setImei(Integer.parseInt(words[1]), words[2]);
                    break;
                case "meid":
                    shadowOf(host.activity.getSystemService(TelephonyManager.class)).setMeid(Integer.parseInt(words[1]), words[2]);
                    break;
                case "destroy":
                    host.controller.pause().stop().destroy();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            // Idling again catches work queued by steps that do not idle on their own, such as
            // listen, cancel or destroy.
            Host.idle();
            host.toDart.forEach(System.out::println);
            host.toDart.clear();
        }
    }

    /** Nothing gives null; name=number pairs give a Map (a Double with a point, else an Integer); else the string. */
    private static Object argument(String text) {
        if (text.isEmpty()) {
            return null;
        }
        // Matches one or more name=number pairs with an optional minus sign and decimals. For
        // example, "a=1.5 b=2" gives {a=1.5, b=2}, a Double and an Integer in that order, while
        // "a=1 hi" or "a=1e3" stays a string.
        if (!text.matches("(\\w+=-?\\d+(\\.\\d+)?\\s*)+")) {
            return text;
        }
        Map<String, Object> named = new LinkedHashMap<>();
        for (String pair : text.split("\\s+")) {
            String[] kv = pair.split("=");
            // A whole number too large for an int matches the pattern but makes Integer.valueOf
            // throw NumberFormatException.
            named.put(kv[0], kv[1].contains(".") ? (Object) Double.valueOf(kv[1]) : Integer.valueOf(kv[1]));
        }
        return named;
    }
}
