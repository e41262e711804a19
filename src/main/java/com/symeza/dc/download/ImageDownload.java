/*
 * Loads one image into a Drawable, using a cached copy when one exists and downloading it
 * otherwise. With external storage it caches under DCCLIENT/image on that storage; without it, it
 * caches in the app's private files directory. A cached file counts only if it exists and is
 * non-empty. Otherwise the image is fetched over HTTP, decoded to a Bitmap, written back to the
 * cache as PNG and wrapped in a BitmapDrawable. All of this runs inside the constructor, and
 * callers read the result through getDrawable.
 */
package com.symeza.dc.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.symeza.dc.app.ApplicationExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownload {
	/**
	 * Set by the constructor from the cache or the download.
	 */
	private Drawable drawable;

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	
	/**
	 * Does all disk and network I/O synchronously, so the caller blocks until the image is loaded
	 * or the download has failed.
	 */
	public ImageDownload(Context context, String url, String imageName)
			throws Exception {
		
		if (ApplicationExt.isHaveExternalStorage()) {// 如果有外存卡
			
			String imageDir = Environment.getExternalStorageDirectory().toString()
			+ "/DCCLIENT/image/";
			
			// A zero-length leftover file fails isFileExist, so the image is downloaded again and
			// the file is overwritten.
			if (isFileExist(new File(imageDir + imageName))) {// 判断该文件是否存在
				setDrawable(Drawable.createFromPath(imageDir + imageName));
			} else {
				Bitmap tmp = fetchImageByURL(context, url);
				saveMyBitmap4SDCard(imageDir, imageName, tmp);
				setDrawable(new BitmapDrawable(tmp));
			}
		} else {// 没有外存卡
			// getFilesDir is the directory that openFileInput and openFileOutput use, so this
			// check matches where readImage4Local reads and savaMyBitmap4Loacal writes.
			if (isFileExist(new File(context.getFilesDir().getAbsolutePath(),
					imageName))) {
				setDrawable(new BitmapDrawable(readImage4Local(context,
						imageName)));
			} else {// 下载图片缓存到本地
				Bitmap tmp = fetchImageByURL(context, url);
				savaMyBitmap4Loacal(imageName, context, tmp);
				setDrawable(new BitmapDrawable(tmp));
			}
		}
	}

	/**
	 * 
	 * @功能：判断文件是否存在
	 * @param file
	 * @return
	 * @返回：boolean true为0k
	 */
	public boolean isFileExist(File file) {
		// length() is 0 for a missing file, so either a missing file or an empty one yields false.
		long len = file.length();
		return file.exists() && (len > 0);
	}

	/**
	 * 将文件下载下来
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap fetchImageByURL(Context c, String url) {
		// Returns null for a malformed URL, an IOException or undecodable bytes; the
		// RuntimeExceptions below reach the caller.
		Bitmap bitmap = null;
		URL mURL = null;
		try {
			mURL = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) mURL
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream inpS = connection.getInputStream();
			int len = connection.getContentLength();
			// getContentLength is -1 when the server sends no length, so such responses are
			// rejected here along with empty ones.
			if(len<=0){
				throw new RuntimeException("下载的文件未知大小!");
			}
			if(inpS == null){
				throw new RuntimeException("下载的输入流为 null");
			}
			if(len != -1){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				// Each read asks for at most the bytes still expected, so the loop stops after
				// exactly len bytes, or earlier if read returns 0 or less. For example, len 1300
				// gives reads of 512, 512 and 276.
				int remaining = len;
				while (remaining > 0
						&& (readLen = inpS.read(temp, 0,
								Math.min(temp.length, remaining))) > 0) {
					out.write(temp, 0, readLen);
					remaining -= readLen;
				}
				byte[] data = out.toByteArray();
				// decodeByteArray yields null when the bytes are not a decodable image.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return bitmap;
	}

	/**
	 * 从本地读图片
	 * 
	 * @param context
	 *            (上下文)
	 * @param fileName
	 *            (本地图片的名字)
	 * @return
	 * @throws IOException
	 */
	public Bitmap readImage4Local(Context context, String fileName)
			throws IOException {

		InputStream fis = context.openFileInput(fileName);
		// Reads the file that savaMyBitmap4Loacal wrote under the same name in the private files
		// directory.
		Bitmap bm = BitmapFactory.decodeStream(fis);
		return bm;
	}

	/**
	 * 缓存到本地
	 * 
	 * @param bitName
	 * @param context
	 * @param mBitmap
	 */
	public void savaMyBitmap4Loacal(String bitName, Context context,
			Bitmap mBitmap) {
		FileOutputStream fOut = null;
		try {
			// The name must not contain a path separator.
			fOut = context.openFileOutput(bitName, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value 100 has no effect.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// fOut is null only when openFileOutput failed, leaving nothing to flush or close.
		if (fOut == null) return;
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存图片 到SDcard
	 * 
	 * @param bitName
	 * @param mBitmap
	 */
	public void saveMyBitmap4SDCard(String imageDir, String bitName,
			Bitmap mBitmap) {
		FileOutputStream fOut = null;
		Log.d("csf", imageDir+bitName);
		try {
			File dir = new File(imageDir);
			boolean result = false;
			// mkdirs also creates any missing parent directories; its result is only logged.
			if (!dir.exists()) {
				result = dir.mkdirs();
				Log.d("csf", imageDir + "创建结果：" + result);
			}
			// Covers a path that exists but is not a directory.
			if (!dir.isDirectory()) {
				result = dir.mkdirs();
				Log.d("csf", imageDir + "创建结果：" + result);
			}

			File f = new File(imageDir + bitName);
			// createNewFile returns false if the file already exists; the FileOutputStream below
			// truncates it either way.
			f.createNewFile();
			
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached with a null stream when opening the file threw, so there is nothing to flush.
		if (fOut == null) return;
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
