/*
 * Exposes one permission-name string constant under a nested permission class.
 */
package com.google.android.datatransport;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE ="com.dalsalix.attb.permission.C2D_MESSAGE";
  }
}
