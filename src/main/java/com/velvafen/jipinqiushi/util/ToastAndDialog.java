/*
 * Shows a platform Toast with the given text and duration in one call.
 */
package com.velvafen.jipinqiushi.util;

import android.content.Context;

public class ToastAndDialog {
	public static void Toast(Context context, String text, int duration) {
		android.widget.Toast.makeText(context, text, duration).show();
	}
}
