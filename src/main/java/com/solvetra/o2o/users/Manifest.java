package com.solvetra.o2o.users;

public final class Manifest {
  /**
   * Full permission name strings, usable wherever an Android permission name is expected.
   */
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    public static final String INSTALL_PACKAGES="android.permission.INSTALL_PACKAGES";
    public static final String MIPUSH_RECEIVE="com.solvetra.o2o.users.permission.MIPUSH_RECEIVE";
  }
}
