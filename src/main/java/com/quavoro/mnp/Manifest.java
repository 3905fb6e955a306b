package com.quavoro.mnp;

public final class Manifest {
    public static final class permission {
        /**
         * Must match the value in com.seltanix.platform.Manifest.
         */
        public static final String C2D_MESSAGE="com.dalsalix.attb.permission.C2D_MESSAGE";
    }
}
