/*
 * Shows local image files in ImageViews. A hit in the LruCache is shown at once; otherwise the
 * file is decoded, scaled down, on one shared background thread and posted back through a Handler.
 * viewPaths remembers the latest path for each view, so a late decode never overwrites a recycled
 * view.
 */
package com.brivolin.app.moudle.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 本地图片内存缓存：后台线程按最长边缩小解码，结果放入LruCache
 */
public class BitmapCache {

    private LruCache<String, Bitmap> memoryCache;
    private int maxSide;
    // 所有缓存共用一个解码线程（守护线程，不阻止进程退出）
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapCache");
            thread.setDaemon(true);
            return thread;
        }
    });
    // 每个ImageView最后要显示的路径，列表复用时旧的解码结果不再显示
    private final Map<ImageView, String> viewPaths = new WeakHashMap<ImageView, String>();

    public BitmapCache(Context context, int maxSide) {
        this.maxSide = maxSide;
        // 取可用内存的1/8，按KB计算
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as the constructor's size, which is KB.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * 显示本地图片；handler为空时用主线程的Handler
     */
    public void displayBmp(final ImageView imageView, final String path, Handler handler) {
        synchronized (viewPaths) {
            // Recorded first, even for a null path, so any decode still pending for this view is
            // discarded when it finishes.
            viewPaths.put(imageView, path);
        }
        Bitmap cached = path == null ? null : memoryCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared so a recycled view does not show its previous picture while decoding.
        imageView.setImageBitmap(null);
        if (path == null) {
            return;
        }
        final Handler uiHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                // Cached before the view check, so a result for a view that has moved on still
                // serves the next request for this path.
                memoryCache.put(path, bitmap);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (viewPaths) {
                            // A different latest path means the view was rebound while decoding,
                            // so this bitmap is not shown.
                            if (!path.equals(viewPaths.get(imageView))) {
                                return;
                            }
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * 先只读尺寸，再按2的幂缩小到最长边不超过maxSide
     */
    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Non-positive bounds mean the file could not be read as an image, so nothing is decoded
        // or cached.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // For example, 4000x3000 with maxSide 250 doubles the sample size to 16, giving about 250
        // by 188; a file already within maxSide keeps a sample size of 1.
        while (longSide / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
