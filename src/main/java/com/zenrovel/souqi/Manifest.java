/*
 * Holds the custom push message permission name as a constant.
 */
package com.zenrovel.souqi;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zenrovel.souqi.permission.JPUSH_MESSAGE";
  }
}
