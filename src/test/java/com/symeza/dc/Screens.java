/*
 * Renders a view into a bitmap and either saves it as a PNG or samples its pixels to judge whether
 * list rows sit on a light background; both public paths share draw().
 */
package com.symeza.dc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

/** Writes a PNG of what an activity shows, under target/screens (NATIVE graphics, see robolectric.properties). */
public class Screens {

	public static File shot(Activity activity, String name) {
		return shot(activity.getWindow().getDecorView(), name);
	}

	/** Also for a dialog: shot(dialog.getWindow().getDecorView(), name). */
	public static File shot(View view, String name) {
		try {
			Bitmap bitmap = draw(view);
			File dir = new File(System.getProperty("screens.dir", "target/screens"));
			dir.mkdirs();
			File file = new File(dir, name + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Bitmap draw(View view) {
		// A view that has not been laid out reports 0, so a 320 by 480 canvas is used instead of a
		// zero-sized bitmap, which createBitmap would reject.
		int width = view.getWidth() > 0 ? view.getWidth() : 320;
		int height = view.getHeight() > 0 ? view.getHeight() : 480;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** True when each row the list shows is drawn on a light background in its window (checked at its left edge, clear of text and scroll bar). */
	public static boolean rowsLight(ListView list) {
		// The whole window is drawn so that the coordinates from getLocationInWindow line up with
		// bitmap pixels.
		Bitmap bitmap = draw(list.getRootView());
		int[] at = new int[2];
		list.getLocationInWindow(at);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Samples 2 px in from the list's left edge, at the middle of the row's visible part:
			// a row spanning -20 to 60 in a 50-high list is clipped to 0..50, giving y = at[1] +
			// 25.
			int c = bitmap.getPixel(at[0] + 2, at[1] + (Math.max(row.getTop(), 0) + Math.min(row.getBottom(), list.getHeight())) / 2);
			// The three channels must sum to at least 576 (192 each); mid grey 128,128,128 sums to
			// 384 and counts as dark.
			if (Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 0xC0) {
				return false;
			}
		}
		return true;
	}
}
