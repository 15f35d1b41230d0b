/*
 * Holds one custom permission name as a string constant.
 */
package ue.ykx;

public final class Manifest {
    public static final class permission {
        public static final String ykx="getui.permission.GetuiService.ue.ykx";
    }
}
