/*
 * Exposes one permission-name string constant under a nested permission class.
 */
package com.dalsalix.push;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE ="com.dalsalix.attb.permission.C2D_MESSAGE";
  }
}
