/*
 * Holds permission name strings as constants inside a nested permission class.
 */
package com.jalvavan.firebasechat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalvavan.firebasechat.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "your.package.name.permission.MAPS_RECEIVE";

    }
}
