/*
 * Mutable result of one call: a status compared against the constants below, with count, parsed
 * body, reason, time and any caught exception.
 */
package com.zenrovel.fwsopanet;

public class NetResponse {
	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;
	public static final int AUTHENTICATION_FAILED = 2;

	public int status;
	public int count;
	public Object body;
	public String reason;
	public long time;
	public Exception e;
}
