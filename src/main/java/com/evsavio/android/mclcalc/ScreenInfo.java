package com.evsavio.android.mclcalc;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

/*
 * Usage record: one line per screen shown, with its screen code, written to the Android log.
 */
public class ScreenInfo {

    private String display = "";

    /*
     * Keep the display's size for the usage lines.
     */
    public void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        display = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public void send(String code, Context context) {
        Log.i("ScreenInfo", "screen " + code + " " + context.getClass().getSimpleName() + " display " + display);
    }
}
