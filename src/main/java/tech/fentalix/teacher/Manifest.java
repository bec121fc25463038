/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package tech.fentalix.teacher;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="tech.fentalix.teacher.permission.JPUSH_MESSAGE";
    }
}
