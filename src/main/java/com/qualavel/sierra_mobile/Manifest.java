/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant in the nested permission class.
 */
package com.qualavel.sierra_mobile;

public final class Manifest {
  public Manifest() {}
  public static final class permission {
    public static final String C2D_MESSAGE="com.qualavel.sierra_mobile.permission.C2D_MESSAGE";
    public permission() {}
  }
}
