/*
 * Supplies drawables for image URLs and keeps soft references to results in a map keyed by the
 * full URL. If a cached drawable is still alive, loadDrawable returns it at once. Otherwise it
 * returns null, downloads on a new thread through ImageDownload and hands the result to the
 * ImageCallback on the calling thread.
 */
package com.symeza.dc.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
    // SoftReference是软引用，是为了更好的为了系统回收变量
    private Map<String, SoftReference<Drawable>> imageCache;

    public AsyncImageLoader() {
        imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
    }

    public Drawable loadDrawable(
            final Context context,
            final String imageUrl,
            final String imageName,
            final ImageView imageView, final ImageCallback imagecallback) {

        imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        // 如果缓存过就会从缓存中取出数据
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
        // 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                imagecallback.imageLoaded((Drawable) message.obj, imageView,
                        imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    drawable = downloadImage(context, imageUrl);
                } catch (Exception ex) {
                    Log.i("AsyncImageLoader", "图片下载异常；");
                }
                // A failed download caches a reference to null. The next call then finds the key,
                // gets null and downloads again, and the callback still fires with null.
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    // 下载图片
    public Drawable downloadImage(Context context, String imageUrl)
            throws Exception {
        // Takes the text after the last slash as the file name, so a/b/c.png gives c.png.
        String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        ImageDownload id = new ImageDownload(context, imageUrl, imageName);
        return id.getDrawable();
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, ImageView imageView,
                                String imageUrl);
    }
}
