/*
 * Wraps Toast.makeText as the app-wide toast factory; it only creates the toast, and the caller
 * still has to call show().
 */
package com.symeza.dc.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用统一的提示框
 */
public class MOPToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
