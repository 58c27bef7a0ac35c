package kd.sihc.soebs.common.enums;

/**
 * @Description Word文件模板的业务场景（字段 bizscenario）
 */
public enum BizScenarioEnum {

    /** 干部任免审批表 */
    APPOINTMENT_APPROVAL("1"),
    /** 干部履历表（99版） */
    CADRE_RESUME_99("2"),
    /** 公示 */
    PUBLIC_NOTICE("3"),
    /** 发文 */
    ISSUE_DOCUMENT("4"),
    /** 任免记录 */
    APPOINTMENT_RECORD("5"),
    /** 标准表单 */
    STD_FORM("6");

    /**
     * The stored bizscenario value; lookups compare against it, never the constant name.
     */
    private final String key;

    BizScenarioEnum(String key) {
        this.key = key;
    }

    /**
     * The scenario whose key equals the given one, or null when none does (null key included).
     */
    public static BizScenarioEnum valueByKey(String key) {
        for (BizScenarioEnum value : values()) {
            // Called on the constant's key, so a null argument matches nothing and gives null;
            // callers must check for null.
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
