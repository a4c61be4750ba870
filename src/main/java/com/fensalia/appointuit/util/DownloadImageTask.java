package com.fensalia.appointuit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Loads an image URL into an ImageView off the main thread, reusing and filling the storage map
 * keyed by URL. With a tag, the image is dropped when the view's tag has changed meanwhile (the
 * row was recycled for another item).
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageView mImageView;
    private final String mTag;
    /**
     * Weak keys: an entry can go once its URL string is not referenced elsewhere.
     */
    private WeakHashMap<String, Bitmap> mStorage;

    public DownloadImageTask(ImageView imageView) {
        this(imageView, null);
    }

    public DownloadImageTask(ImageView imageView, String tag) {
        mImageView = imageView;
        mTag = tag;
    }

    public DownloadImageTask setStorage(WeakHashMap<String, Bitmap> storage) {
        mStorage = storage;
        return this;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used.
        String url = urls[0];
        if (url == null) {
            return null;
        }
        // A stored bitmap skips the download.
        if (mStorage != null && mStorage.get(url) != null) {
            return mStorage.get(url);
        }
        try {
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Only decoded images are stored. A failed decode or download returns null and leaves
            // the view as it was.
            if (bitmap != null && mStorage != null) {
                mStorage.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A changed tag means the view now shows another item, so the image is dropped.
        if (bitmap == null || (mTag != null && !mTag.equals(mImageView.getTag()))) {
            return;
        }
        mImageView.setImageBitmap(bitmap);
    }
}
