/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.telvora.makemesaen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.makemesaen.permission.C2D_MESSAGE";
    }
}
