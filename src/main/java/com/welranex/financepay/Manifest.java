/*
 * Holds custom permission name strings as constants, grouped under a nested permission class.
 */
package com.welranex.financepay;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.welranex.financepay.permission.JPUSH_MESSAGE";
    public static final String NOTIFICATION_RECEIVED="com.welranex.financepay.permission.NOTIFICATION_RECEIVED";
  }
}
