/*
 * Replacement for afinal's AjaxCallBack (the afinal HTTP/bitmap library is not served): the
 * answer of a FinalHttp request, called on the main thread. Written from the app's callers.
 */
package net.tsz.afinal.http;

/**
 * afinal's AjaxCallBack also has onStart and onLoading, which are absent here.
 */
public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
