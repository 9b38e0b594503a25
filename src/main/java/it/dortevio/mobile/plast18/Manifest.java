/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package it.dortevio.mobile.plast18;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="it.dortevio.mobile.plast18.permission.C2D_MESSAGE";
    }
}
