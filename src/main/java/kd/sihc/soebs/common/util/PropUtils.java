package kd.sihc.soebs.common.util;

/**
 * @Description 字段路径工具
 */
public final class PropUtils {

    private PropUtils() {
    }

    /**
     * The path of a reference field's id, e.g. "person" gives "person.id".
     */
    public static String getIdDot(String prop) {
        // No check on the argument: null gives "null.id".
        return prop + ".id";
    }
}
