/*
 * Replacement for afinal's FinalBitmap (the afinal HTTP/bitmap library is not served): loads an
 * image over HTTP on a background thread and shows it in the ImageView on the main thread.
 * Written from the app's callers.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FinalBitmap {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap();
	}

	public void display(final ImageView imageView, final String uri) {
		if (uri == null || uri.length() == 0) {
			return;
		}
		// Downloads the image again on every call, without the memory and disk caches of afinal's
		// FinalBitmap.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(uri).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					Log.w("FinalBitmap", uri, e);
				}
			}
		}.start();
	}
}
