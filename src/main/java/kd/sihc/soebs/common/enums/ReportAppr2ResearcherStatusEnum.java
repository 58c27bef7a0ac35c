package kd.sihc.soebs.common.enums;

/**
 * @Description 呈报单操作对应的调研人员状态
 *
 * Each value is a step of the report bill and gives the survey status its researchers move to
 * (surverystatus: A 调研中, B 待呈报, C 已入池, D 待入池, E 呈报中, F 已终止) and the status of
 * the linked report bill recorded on them (approvestatus: see {@link BillStatusEnum}).
 */
public enum ReportAppr2ResearcherStatusEnum {

    /** 暂存（撤销提交后）：回到待呈报，单据暂存 */
    SAVE("B", "A"),
    /** 提交：呈报中，单据已提交 */
    SUBMIT("E", "B"),
    /** 提交并生效：待入池，单据已审核 */
    SUBMITANDWAITEFFECT("D", "C"),
    /** 审批通过：待入池，单据已审核 */
    AUDITANDWAITCREATE("D", "C"),
    /** 审批不通过：回到待呈报（有调研任务的单据随后终止其人员），单据审批不通过 */
    REJECT("B", "E"),
    /** 驳回至提交人：回到待呈报，单据待重新提交 */
    SAVEAFTERREJECT("B", "D"),
    /** 有调研任务的单据废弃：回到待呈报，单据已废弃 */
    DISCARD("B", "F"),
    /** 无调研任务（新建人员）的单据废弃：已终止，单据已废弃 */
    DISCARDBYNEW("F", "F");

    /**
     * Not unique per step: SUBMITANDWAITEFFECT and AUDITANDWAITCREATE both give "D" and "C", so a
     * status pair cannot be mapped back to one step.
     */
    private final String researcherStatus;
    /**
     * Uses the BillStatusEnum codes, e.g. REJECT gives "E", which is NOTPASS there.
     */
    private final String billStatus;

    ReportAppr2ResearcherStatusEnum(String researcherStatus, String billStatus) {
        this.researcherStatus = researcherStatus;
        this.billStatus = billStatus;
    }

    /** The researcher's surverystatus after this step. */
    public String getResearcherStatus() {
        return researcherStatus;
    }

    /** The linked report bill's billstatus after this step. */
    public String getBillStatus() {
        return billStatus;
    }
}
