/*
 * Shows toasts. Every overload ends in showText, and the string-resource overloads first resolve
 * their text through the context. show and showToast use the short duration unless one is passed,
 * while showErrorToast and showMessage use the long one.
 */
package com.Gallanex.niceeffects2.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showText(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        // resId must name a string resource, or getString throws.
        showText(context, context.getString(resId), duration);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text, int duration) {
        showText(context, text, duration);
    }

    public static void showErrorToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showMessage(Context context, String text) {
        showText(context, text, Toast.LENGTH_LONG);
    }
}
