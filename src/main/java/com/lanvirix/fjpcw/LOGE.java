/*
 * Debug logging with a timestamp prefix, which callers can silence globally by clearing
 * g_flag_writelog.
 */
package com.lanvirix.fjpcw;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LOGE {
    public static  boolean g_flag_writelog = true;

    public static void d(String tag, String msg) {
        if (!g_flag_writelog) {
            return;
        }
        Date cur_time = new Date();
        SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        Log.d(tag, tf.format(cur_time) + msg);
    }
}
