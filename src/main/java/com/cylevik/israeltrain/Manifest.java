/*
 * Declares the app's custom permission name as a string constant.
 */
package com.cylevik.israeltrain;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.cylevik.israeltrain.permission.C2D_MESSAGE";
  }
}
