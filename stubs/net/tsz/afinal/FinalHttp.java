/*
 * Replacement for afinal's FinalHttp (the afinal HTTP/bitmap library is not served): a form POST
 * over HttpURLConnection on a background thread, answered on the main thread. Written from the
 * app's callers.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		// Starts a new thread per request, where afinal's FinalHttp runs its requests on a shared
		// thread pool.
		new Thread() {
			@Override
			public void run() {
				int status = 0;
				String result = null;
				Throwable error = null;
				try {
					byte[] body = (params == null ? "" : params.toString()).getBytes("UTF-8");
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						connection.setFixedLengthStreamingMode(body.length);
						OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
						status = connection.getResponseCode();
						if (status >= 300) {
							throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
						}
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream reply = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;) {
							reply.write(buffer, 0, n);
						}
						in.close();
						result = reply.toString("UTF-8");
					} finally {
						connection.disconnect();
					}
				} catch (Throwable e) {
					error = e;
				}
				final int errorNo = status;
				final String answer = result;
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack == null) {
							return;
						}
						if (failure == null) {
							callBack.onSuccess(answer);
						} else {
							callBack.onFailure(failure, errorNo, failure.getMessage());
						}
					}
				});
			}
		}.start();
	}
}
