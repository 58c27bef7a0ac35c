package kd.sihc.soebs.common.enums;

/**
 * @Description 单据状态（字段 billstatus）
 */
public enum BillStatusEnum {

    SAVE("A", "暂存"),
    SUBMIT("B", "已提交"),
    AUDIT("C", "已审核"),
    /** 驳回至提交人，待重新提交 */
    WAITRESUBMIT("D", "待重新提交"),
    /** 审批不通过 */
    NOTPASS("E", "审批不通过"),
    DISCARD("F", "已废弃");

    /**
     * Records store this code, not the ordinal, so constants can be reordered or added without
     * changing stored data.
     */
    private final String billStatus;
    private final String meaning;

    BillStatusEnum(String billStatus, String meaning) {
        this.billStatus = billStatus;
        this.meaning = meaning;
    }

    public String getBillStatus() {
        return billStatus;
    }

    /**
     * The meaning of a bill status code, e.g. "B" gives "已提交"; an unknown or null code gives "".
     */
    public static String getBillStatusMeaningByBillStatus(String billStatus) {
        for (BillStatusEnum value : values()) {
            // The constant's code is the receiver, so a null argument just fails to match instead
            // of throwing.
            if (value.billStatus.equals(billStatus)) {
                return value.meaning;
            }
        }
        return "";
    }
}
