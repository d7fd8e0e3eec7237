/*
 * Attaches a suppressed exception in one of two ways, depending on the Android SDK level. When the
 * level is 19 or higher, or when no level is known, addSuppressed calls Throwable.addSuppressed
 * directly; otherwise it defers to the PlatformImplementations superclass. BuildVersion reads the
 * level once in its static initializer, and isSdkAtLeast consults that cached value on every call.
 */
package compat.errors;

import kotlin.internal.PlatformImplementations;

public class SafeSuppressor extends PlatformImplementations {
    // Build.VERSION.SDK_INT read reflectively; null when not running on Android or not positive.
    public static final class BuildVersion {
        public static final BuildVersion instance = new BuildVersion();
        public static final Integer sdkInt;

        static {
            Integer reflected;
            Integer result = null;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    reflected = (Integer) value;
                } else {
                    reflected = null;
                }
            } catch (Throwable e) {
                reflected = null;
            }
            if (reflected != null) {
                int intValue = reflected.intValue();
                boolean positive = false;
                // A level of zero or below is treated the same as an unknown one, so sdkInt stays
                // null.
                if (intValue > 0) {
                    positive = true;
                }
                if (positive) {
                    result = reflected;
                }
            }
            sdkInt = result;
        }
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        // With a cached level of 18 the check gives false and the superclass handles the call.
        // With no cached level it gives true.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    // An unknown SDK level counts as new enough.
    public final boolean isSdkAtLeast(int apiLevel) {
        Integer sdkInt = BuildVersion.sdkInt;
        return sdkInt != null ? sdkInt.intValue() >= apiLevel : true;
    }
}
