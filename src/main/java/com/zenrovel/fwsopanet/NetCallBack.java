/*
 * Callback contract keyed by a netTag string. It has separate hooks for cancel, exception,
 * success, coded failure, end, authentication failure and timeout.
 */
package com.zenrovel.fwsopanet;

public interface NetCallBack {
	public void onCancel(String netTag);
	public void onError(String netTag, Exception e);
	public void onSuccess(String netTag, Object t);
	public void onFailure(String netTag, int errorNo, String strMsg);
	public void onEnd(String netTag);
	/**逻辑验证失败*/
	public void onAuthenticationFailed(String netTag);
	/**请求超时*/
	public void onTimeout(String netTag);
}
