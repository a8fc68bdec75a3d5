package util;

import java.lang.reflect.Method;

/**
 * Reads the device's system properties.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    /** The property's value, or "" when it is unset or cannot be read. */
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
