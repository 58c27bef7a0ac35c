package kd.sihc.soebs.common.enums;

/**
 * @Description 干部试用期单据业务状态（字段 bussinessstatus）
 */
public enum ProbationBusinessStatusEnum {

    /** 待转正: the only status a bill may be discarded from. */
    PENDING_CONVERSION("1", "待转正"),
    /** 已废弃: written by the discard operation. */
    DISCARDED("2", "已废弃");

    private final String code;
    private final String name;

    ProbationBusinessStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
