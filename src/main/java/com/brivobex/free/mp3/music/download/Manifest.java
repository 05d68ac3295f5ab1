/*
 * Exposes the C2D_MESSAGE permission name as a compile-time constant, grouped under a nested
 * permission class.
 */
package com.brivobex.free.mp3.music.download;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivobex.free.mp3.music.download.permission.C2D_MESSAGE";
    }
}
