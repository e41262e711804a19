/*
 * Resolves a drawable id through the context's Resources. An unknown id throws
 * Resources.NotFoundException.
 */
package com.symeza.dc.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 图片转换
 */
public class ImageTransferUtil {

	/**
	 * 资源id转Drawable
	 */
	public static Drawable resIdToDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}
}
