/*
 * Maintains research persons on soebs_researchernew. It covers entered research results, checks
 * for persons already in progress, and the link fields reportappr, reportbillno, isreport and
 * approvestatus that tie a researcher to a report bill. saveResearchResult writes form results
 * back and creates new researchers in status "A". The linking methods set or reset the four link
 * fields, and clearReportInfo resets them together. ReportApprDomainService calls
 * updateSurveryAndApproveStatusByReportapprIds to move researcher status along with the bill.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.BillStatusEnum;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * 调研人员领域服务
 *
 * 调研人员与呈报单的关联：reportappr（单据id）、reportbillno（单据号）、isreport（是否上报）、
 * approvestatus（所在单据的单据状态）。
 */
public class ResearcherDomainService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    /** 在途的调研状态：调研中、待呈报、呈报中、待入池 */
    private static final List<String> IN_WAY_STATUS = Arrays.asList("A", "B", "E", "D");

    /** 调研结果字段；录入结果分录行上的字段名为 "re" + 字段名 */
    private static final List<String> RESULT_FIELDS = Arrays.asList("ifresearch", "researchconclusion", "researchresult",
        "remeetconclusion", "talkopinion", "reviewopinion");

    private final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    /**
     * 保存录入的调研结果：reportentity 行的结果写回调研人员，addpersonentity 中尚无调研人员的行新建调研人员
     */
    public void saveResearchResult(DynamicObject entryForm) {
        // Result rows are keyed by reresearcher_id, and a repeated id keeps the first row. Ids not
        // found in storage are skipped without an error.
        Map<Long, DynamicObject> resultRows = entryForm.getDynamicObjectCollection("reportentity").stream()
            .collect(Collectors.toMap(row -> row.getLong("reresearcher_id"), Function.identity(), (v1, v2) -> v1));
        DynamicObject[] researchers = RESEARCHER_HELPER.query("", new QFilter("id", "in", resultRows.keySet()).toArray());
        for (DynamicObject researcher : researchers) {
            DynamicObject row = resultRows.get(researcher.getLong("id"));
            // Every result field is overwritten, including with null when the row left it empty.
            RESULT_FIELDS.forEach(field -> researcher.set(field, row.get("re" + field)));
        }
        RESEARCHER_HELPER.update(researchers);
        // 新增调研人员
        DynamicObject task = researchTaskQueryService.queryResearchTask(entryForm.getLong("researchtask_id"));
        // Only rows with no researcher yet (id 0) create one. Each new researcher is saved on its
        // own so its id exists. It is then written back to the row, so saving the same form again
        // does not create it twice.
        entryForm.getDynamicObjectCollection("addpersonentity").stream().filter(row -> row.getLong("addresearcher_id") == 0L)
            .forEach(row -> {
                DynamicObject researcher = RESEARCHER_HELPER.generateEmptyDynamicObject();
                researcher.set("employee", row.get("addemployee"));
                researcher.set("fullname", row.getString("addemployee.person.name"));
                researcher.set("researchtask", task);
                researcher.set("researchplan", task.get("researchplan"));
                // "A" is one of IN_WAY_STATUS, so a new researcher counts as in progress at once.
                researcher.set("surverystatus", "A");
                RESEARCHER_HELPER.saveOne(researcher);
                row.set("addresearcher", researcher);
            });
    }

    public void updateResearchers(List<DynamicObject> researchers) {
        RESEARCHER_HELPER.update(researchers.toArray(new DynamicObject[0]));
    }

    /** 这些人员在途（调研中、待呈报、呈报中、待入池）的调研人员，没有时为空数组 */
    public DynamicObject[] validateEmployeesInWay(List<Long> employeeIds) {
        // Can return several rows for one employee, one per in-progress researcher.
        return RESEARCHER_HELPER.query("fullname,surverystatus,employee", new QFilter[] {
            new QFilter("employee", "in", employeeIds), new QFilter("surverystatus", "in", IN_WAY_STATUS)});
    }

    /** 在其他有效（未废弃、未审批不通过）呈报单上的人员：人员id -> 姓名 */
    public Map<Long, String> batchValidateInWayByResearchers(List<Long> employeeIds, Long reportApprId) {
        // A researcher counts when linked to some bill (id above 0) other than reportApprId, and
        // that bill's status is neither NOTPASS nor DISCARD. Cleared researchers have reportappr 0
        // and never match.
        DynamicObject[] researchers = RESEARCHER_HELPER.query("employee,fullname", new QFilter[] {
            new QFilter("employee", "in", employeeIds), new QFilter("reportappr", ">", 0L),
            new QFilter("reportappr", "!=", reportApprId), new QFilter("approvestatus", "not in",
                Arrays.asList(BillStatusEnum.NOTPASS.getBillStatus(), BillStatusEnum.DISCARD.getBillStatus()))});
        // When an employee appears more than once, the first name found is kept.
        return Arrays.stream(researchers).collect(Collectors.toMap(researcher -> researcher.getLong("employee.id"),
            researcher -> researcher.getString("fullname"), (v1, v2) -> v1));
    }

    /** 所有在途调研人员的人员id */
    public Set<Long> getAllInWayEmployees() {
        return Arrays.stream(RESEARCHER_HELPER.query("employee", new QFilter("surverystatus", "in", IN_WAY_STATUS).toArray()))
            .map(researcher -> researcher.getLong("employee.id")).collect(Collectors.toSet());
    }

    /** 库中的调研人员，不存在时为null */
    public DynamicObject queryResearchers(Object researcherId) {
        return RESEARCHER_HELPER.loadSingle(researcherId);
    }

    /** 按呈报单更新其调研人员的调研状态与单据状态 */
    public void updateSurveryAndApproveStatusByReportapprIds(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum status) {
        // Every researcher linked to these bills gets both the researcher status and the bill
        // status taken from the enum value.
        DynamicObject[] researchers = RESEARCHER_HELPER.query("", new QFilter("reportappr", "in", reportApprIds).toArray());
        for (DynamicObject researcher : researchers) {
            researcher.set("surverystatus", status.getResearcherStatus());
            researcher.set("approvestatus", status.getBillStatus());
        }
        RESEARCHER_HELPER.update(researchers);
    }

    /** 人员已上报到该单据：是否上报、上报单号 */
    public void updateResearcherByRserentityResearcherId(DynamicObject[] researchers, String billNo, Long billId) {
        // Sets the link and isreport to "1" but leaves approvestatus as it is.
        for (DynamicObject researcher : researchers) {
            researcher.set("isreport", "1");
            researcher.set("reportbillno", billNo);
            researcher.set("reportappr", billId);
        }
        RESEARCHER_HELPER.update(researchers);
    }

    /** 单据上的调研人员关联到单据，已不在单据上的解除关联 */
    public void updateResearcherWhenSaveOrSubmit(String billNo, long billId, List<Long> researcherIds) {
        // Researchers still linked to this bill but missing from the list are reset through
        // clearReportInfo.
        DynamicObject[] removed = RESEARCHER_HELPER.query("", new QFilter[] {
            new QFilter("reportappr", "=", billId), new QFilter("id", "not in", researcherIds)});
        Arrays.stream(removed).forEach(ResearcherDomainService::clearReportInfo);
        DynamicObject[] listed = RESEARCHER_HELPER.query("", new QFilter("id", "in", researcherIds).toArray());
        for (DynamicObject researcher : listed) {
            // 新关联的人员取暂存单据的状态，不沿用之前单据的状态
            if (researcher.getLong("reportappr") != billId) {
                researcher.set("approvestatus", BillStatusEnum.SAVE.getBillStatus());
            }
            researcher.set("reportbillno", billNo);
            researcher.set("reportappr", billId);
        }
        RESEARCHER_HELPER.update(removed);
        RESEARCHER_HELPER.update(listed);
    }

    /** 删除主动调研生成的临时调研人员 */
    public void deleteTempResearchers(List<Long> researcherIds) {
        // Rows are deleted outright, not unlinked.
        RESEARCHER_HELPER.deleteByFilter(new QFilter("id", "in", researcherIds).toArray());
    }

    /** 清空调研任务生成的调研人员的呈报单关联信息 */
    public void clearTaskResearcherInfo(List<Object> researcherIds) {
        // Applies the same reset as for researchers dropped from a bill.
        DynamicObject[] researchers = RESEARCHER_HELPER.query("", new QFilter("id", "in", researcherIds).toArray());
        Arrays.stream(researchers).forEach(ResearcherDomainService::clearReportInfo);
        RESEARCHER_HELPER.update(researchers);
    }

    /**
     * Resets all four link fields together: isreport "0", empty number, bill id 0 and empty
     * status.
     */
    private static void clearReportInfo(DynamicObject researcher) {
        researcher.set("isreport", "0");
        researcher.set("reportbillno", "");
        researcher.set("reportappr", 0L);
        researcher.set("approvestatus", "");
    }
}
