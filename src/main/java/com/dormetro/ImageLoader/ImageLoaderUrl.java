package com.dormetro.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dormetro.utils.Utilis;

import java.util.HashMap;

/**
 * Loads photos off the main thread and keeps them in memory by URL. Until a photo arrives, or when
 * it can't be had, the view keeps its placeholder.
 */
public class ImageLoaderUrl {
	private final HashMap<String, Bitmap> cache = new HashMap<>();

	public ImageLoaderUrl(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (cache.containsKey(url)) {
			imageView.setImageBitmap(cache.get(url));
		} else if (url != null && url.length() > 0) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					try {
						return BitmapFactory.decodeStream(Utilis.connection(url));
					} catch (Exception e) {
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (bitmap != null) {
						cache.put(url, bitmap);
						imageView.setImageBitmap(bitmap);
					}
				}
			}.execute();
		}
	}
}
