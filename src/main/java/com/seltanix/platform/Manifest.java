package com.seltanix.platform;

public final class Manifest {
    public static final class permission {
        /**
         * Keep this string identical to the one in com.quavoro.mnp.Manifest, which declares
         * the same permission.
         */
        public static final String C2D_MESSAGE="com.dalsalix.attb.permission.C2D_MESSAGE";
    }
}
