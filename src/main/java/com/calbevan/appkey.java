/*
 * Derives a device key string from the phone's IMEI or, failing that, its MEID. get_imei and
 * get_meid read one SIM slot each, using whichever TelephonyManager call the running API level
 * offers. They return "" when READ_PHONE_STATE is not granted and "0" when nothing is read.
 * get_appkey queries slots 0 and 1, keeps the numerically larger identifier, and passes it to
 * gen_appkey_from_imei_or_meid, which packs 15-character chunks into 64-bit values and joins their
 * hex forms.
 */
package com.calbevan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;

public class appkey {
    public static String get_imei( Activity context, int slotindex) {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // A denied permission yields "" rather than "0"; in get_appkey, parsing that "" throws,
        // and the method ends in its catch.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = tm.getImei(slotindex);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 to 25 the per-slot getImei(int) is found by reflection; any exception is
            // swallowed and leaves imei empty, which the fallback below turns into "0".
            try {
                Method method =  tm.getClass().getMethod("getImei", Integer.TYPE);
                method.setAccessible(true);
                imei = (String) method.invoke(tm, slotindex);
            }
            catch (Exception ex) {

            }
        }
        else {
            // Below API 21 there is no per-slot query, so slotindex is ignored and both slots
            // report the same value.
            imei = tm.getDeviceId();
        }

        if (imei == null || "".equals(imei)) {
            imei = "0";
        }
        return imei;
    }

    public static String get_meid( Context context, int slotindex) {
        String meid = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return meid;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            meid = tm.getMeid(slotindex);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // On API 21 to 25 this path reads the per-slot getDeviceId(int) through reflection
                // instead of a dedicated MEID call.
                Method method =  tm.getClass().getMethod("getDeviceId", Integer.TYPE);
                method.setAccessible(true);
                meid = (String) method.invoke(tm, slotindex);
            }
            catch (Exception ex) {

            }
        }
        else {
            meid = tm.getDeviceId();
        }

        if (meid == null || "".equals(meid)) {
            meid = "0";
        }
        return meid;
    }

    static public String gen_appkey_from_imei_or_meid( String str, int radix) {

        // Each 15-character chunk is split 2+3+5+5 and parsed in radix, and the fields are placed
        // at bits 0-7, 28-39, 40-59 and 8-27. Example: "123456789012345" in radix 10 gives 12,
        // 345, 67890 and 12345, which pack to hex 10932159030390c.
        final int step_len = 15;
        String str_out = "";
        int str_len = str.length();
        int divsize = str_len / step_len;
        int modsize = str_len % step_len;
        String sub_str;
        Long v, v2, v3, v5other;
        int i, pos;
        for (i = 0; i < divsize; i++) {
            pos = i * step_len;
            sub_str = str.substring(pos, pos + step_len);
            // For radix 10 or 16 the masks never cut a field, since 2, 3 and 5 digits fit in 8, 12
            // and 20 bits. A non-digit character makes parseLong throw.
            v = Long.parseLong(sub_str.substring(0, 2), radix) & 0xFF;
            v2 = Long.parseLong(sub_str.substring(2, 5), radix) & 0xFFF;
            v3 = Long.parseLong(sub_str.substring(5, 10), radix) & 0xFFFFF;
            v5other = Long.parseLong(sub_str.substring(10, 15), radix) & 0xFFFFF;
            v = v | (v3 << 40) | (v2 << 28) | (v5other << 8);
            str_out += Long.toHexString(v);
        }

        // A trailing partial chunk is packed according to its length. For 6 to 10 characters the
        // first two go to bit 32, the tail field to bit 12, and the 3-character field to bit 0.
        if (modsize > 0) {
            pos = divsize * step_len;
            sub_str = str.substring(pos, pos + modsize);
            int sub_len = sub_str.length();
            v = 0L;
            if (sub_len <= 2) {
                v = Long.parseLong(sub_str.substring(0, sub_len), radix) & 0xFF;
            } else if (sub_len <= 5) {
                v = Long.parseLong(sub_str.substring(0, 2), radix) & 0xFF;
                v2 = Long.parseLong(sub_str.substring(2, sub_len), radix) & 0xFFF;
                v = v | (v2 << 8);
            } else if (sub_len <= 10) {
                v = Long.parseLong(sub_str.substring(0, 2), radix) & 0xFF;
                v2 = Long.parseLong(sub_str.substring(2, 5), radix) & 0xFFF;
                v3 = Long.parseLong(sub_str.substring(5, sub_len), radix) & 0xFFFFF;
                v = (v << 32) | (v3 << 12) | v2;
            } else {
                v = Long.parseLong(sub_str.substring(0, 2), radix) & 0xFF;
                v2 = Long.parseLong(sub_str.substring(2, 5), radix) & 0xFFF;
                v3 = Long.parseLong(sub_str.substring(5, 10), radix) & 0xFFFFF;
                v5other = Long.parseLong(sub_str.substring(10, sub_len), radix) & 0xFFFFF;
                v = v | (v3 << 40) | (v2 << 28) | (v5other << 8);
            }
            str_out += Long.toHexString(v);
        }

        return str_out;
    }

    static public String get_appkey( Activity context) {
        String imei = "";
        String meid = "";
        String imei_0, imei_1;
        try {
            imei_0 = get_imei(context, 0);
            imei_1 = get_imei(context, 1);
            // "0" parses to 0 and counts as absent; the empty string from a missing permission
            // makes parseLong throw, so the method returns "".
            long imei_0_num = Long.parseLong(imei_0);
            long imei_1_num = Long.parseLong(imei_1);
            // The larger number wins, with ties going to slot 1. For example, "0" in slot 0 and a
            // 15-digit IMEI in slot 1 selects slot 1.
            if (imei_0_num > 0 || imei_1_num > 0) {
                imei = imei_0_num > imei_1_num ? imei_0 : imei_1;
            }

            if (TextUtils.isEmpty(imei)) {
                imei_0 = get_meid(context, 0);
                imei_1 = get_meid(context, 1);
                int cur_size = 0;
                // Only the first 15 characters are parsed as hex, at most 60 bits, so the value
                // fits in a long. The full string is still what gets kept as meid.
                if (imei_0.length() > 15) {
                    cur_size = 15;
                } else {
                    cur_size = imei_0.length();
                }
                imei_0_num = Long.valueOf(imei_0.substring(0, cur_size), 16);
                if (imei_1.length() <= 15) {
                    cur_size = imei_1.length();
                } else {
                    cur_size = 15;
                }
                imei_1_num = Long.valueOf(imei_1.substring(0, cur_size), 16);
                if (imei_0_num > 0 || imei_1_num > 0) {
                    meid = imei_0_num > imei_1_num ? imei_0 : imei_1;
                }
            }

            if (!TextUtils.isEmpty(imei)) {
                // The IMEI takes priority and is read as decimal; the MEID is read as hex.
                return gen_appkey_from_imei_or_meid(imei, 10);
            }

            if (!TextUtils.isEmpty(meid)) {
                return gen_appkey_from_imei_or_meid(meid, 16);
            }

        } catch (Exception ex) {
        }
        return "";
    }
}
