/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.dorvenor.marathispeech;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.dorvenor.marathispeech.permission.C2D_MESSAGE";
    }
}
