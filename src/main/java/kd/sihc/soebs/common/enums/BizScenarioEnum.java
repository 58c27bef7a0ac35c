package kd.sihc.soebs.common.enums;

/**
 * @Description Word文件模板的业务场景（字段 bizscenario）
 */
public enum BizScenarioEnum {

    /** 干部任免审批表 */
    APPOINTMENT_APPROVAL("1", "干部任免审批表"),
    /** 干部履历表（99版） */
    CADRE_RESUME_99("2", "干部履历表（99版）"),
    /** 公示 */
    PUBLIC_NOTICE("3", "公示"),
    /** 发文 */
    ISSUE_DOCUMENT("4", "发文"),
    /** 任免记录 */
    APPOINTMENT_RECORD("5", "任免记录"),
    /** 标准表单 */
    STD_FORM("6", "标准表单");

    private final String key;
    private final String name;

    BizScenarioEnum(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * The scenario whose key equals the given one, or null when none does (null key included).
     */
    public static BizScenarioEnum valueByKey(String key) {
        for (BizScenarioEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
