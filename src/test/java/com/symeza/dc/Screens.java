package com.symeza.dc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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
			int width = view.getWidth() > 0 ? view.getWidth() : 320;
			int height = view.getHeight() > 0 ? view.getHeight() : 480;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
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
}
