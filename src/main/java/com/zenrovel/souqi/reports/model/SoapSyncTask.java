/*
 * Runs a NetApi call with an optional progress dialog and a 15-second timeout, then routes the
 * outcome to a NetCallBack under the caller's id. onPreExecute arms the timeout through mHandler.
 * If the timeout fires first, handleMessage cancels the task and onCancelled reports a timeout; a
 * normal finish removes the pending message in onPostExecute instead. For every reported outcome,
 * onEnd is called before the specific callback.
 */
package com.zenrovel.souqi.reports.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenrovel.fwsopanet.AbsSoapSyncTask;
import com.zenrovel.fwsopanet.NetApi;
import com.zenrovel.fwsopanet.NetCallBack;
import com.zenrovel.fwsopanet.NetResponse;
import com.zenrovel.souqi.R;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public abstract class SoapSyncTask extends AbsSoapSyncTask implements Handler.Callback {

	/**
	 * Handler(this) binds to the Looper of the thread that constructs the task, so the task must
	 * be constructed on a thread with a Looper.
	 */
	private Handler mHandler = new Handler(this);
	
	public SoapSyncTask(Context c, NetApi api,
			ArrayList<PropertyInfo> parameters, String id, NetCallBack back,boolean isDialog) {
		super(api, parameters);
		mContext = c;
		mNetApi = api;
		mParameters = parameters;
		mID = id;
		mNetCallBack = back;

		mIsDialog = isDialog;
	}

	private static final int TIME_OUT = 15 * 1000;
	protected Context mContext;
	protected ProgressDialog mProgressDialog;
	protected String mMsg;
	private String mID;
	private NetCallBack mNetCallBack;
	private boolean mIsDialog;

	@Override
	protected void onPreExecute() {
		try {
			// The flag is cleared before the timer is armed; only handleMessage sets it.
			isTimeOutCancel = false;
			mHandler.sendEmptyMessageDelayed(0, TIME_OUT);
			if (mIsDialog) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (mMsg == null) {
					mMsg = mContext.getString(R.string.soapnet_call_msg_default);
				}
				// The dialog is cancelable, and backing out cancels the task with isTimeOutCancel
				// still false, so onCancelled reports onCancel rather than onTimeout.
				mProgressDialog = ProgressDialog.show(mContext, null, mMsg, false, true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						SoapSyncTask.this.cancel(true);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(NetResponse result) {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A cancelled task reports through onCancelled instead, so nothing is delivered here.
			if (!isCancelled()) {
				mHandler.removeMessages(0);
				if (this.mNetCallBack != null) {
					this.mNetCallBack.onEnd(mID);
				}
				// The checks run in order: an exception in the response wins over any status, then
				// success, then authentication failure, and every other status goes to onFailure
				// with its reason.
				if (result.e != null) {
					if (this.mNetCallBack != null) {
						this.mNetCallBack.onError(mID, result.e);
					}
				} else if (result.status == NetResponse.SUCCESS) {
					// 1: success
					if (this.mNetCallBack != null) {
						this.mNetCallBack.onSuccess(mID, result.body);
					}
				} else if (result.status == NetResponse.AUTHENTICATION_FAILED) {
					// 2: authentication failed
					if (this.mNetCallBack != null) {
						this.mNetCallBack.onAuthenticationFailed(mID);
					}
				} else {
					if (this.mNetCallBack != null) {
						this.mNetCallBack.onFailure(mID, result.status,
								result.reason);
					}
				}
			}
		} catch (Exception e) {
			// An exception thrown by a callback, or a null result, lands here and shows a generic
			// error toast.
			Toast.makeText(mContext, R.string.soapnet_call_error, Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	private boolean isTimeOutCancel = false;

	@Override
	public boolean handleMessage(Message msg) {
		try {
			// The flag is set before cancel so that onCancelled can tell the timeout from a user
			// cancel.
			isTimeOutCancel = true;
			cancel(true);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {
			// Removing the pending timeout keeps a user cancel from being followed by a timeout
			// message.
			mHandler.removeMessages(0);
			if (this.mNetCallBack != null) {
				this.mNetCallBack.onEnd(mID);
				if (isTimeOutCancel) {
					this.mNetCallBack.onTimeout(mID);
				} else {
					this.mNetCallBack.onCancel(mID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
