package kd.sihc.soebs.common.enums;

/**
 * @Description 干部试用期单据业务状态（字段 bussinessstatus）
 */
public enum ProbationBusinessStatusEnum {

    /** 待转正: the only status a bill may be discarded from. */
    PENDING_CONVERSION("1"),
    /** 已废弃: written by the discard operation. */
    DISCARDED("2");

    /**
     * The stored bussinessstatus value; there is no lookup by code, so compare getCode() with the
     * field.
     */
    private final String code;

    ProbationBusinessStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
