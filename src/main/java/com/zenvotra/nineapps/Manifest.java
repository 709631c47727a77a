/*
 * Holds the names of two permissions as string constants: one platform permission and one under
 * the app's package name.
 */
package com.zenvotra.nineapps;

public final class Manifest {
    public static final class permission {
        public static final String INSTALL_PACKAGES="android.permission.INSTALL_PACKAGES";
        public static final String JPUSH_MESSAGE="com.zenvotra.nineapps.permission.JPUSH_MESSAGE";
    }
}
