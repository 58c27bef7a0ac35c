package kd.sihc.soebs.common.enums;

/**
 * @Description 干部待办操作状态（字段 operatestatus）
 */
public enum CadreTodoListOperateStatus {

    PENDING("1", "待处理"),
    HANDLED("2", "已处理"),
    IGNORED("3", "已忽略");

    /**
     * The stored operatestatus value; "1" is the only pending one.
     */
    private final String code;
    private final String name;

    CadreTodoListOperateStatus(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name of an operate status code, e.g. "1" gives "待处理"; an unknown or null code gives "".
     */
    public static String getNameByCode(String code) {
        for (CadreTodoListOperateStatus value : values()) {
            // Called on the constant's code, so a null code is simply unmatched and yields "".
            if (value.code.equals(code)) {
                return value.name;
            }
        }
        return "";
    }
}
