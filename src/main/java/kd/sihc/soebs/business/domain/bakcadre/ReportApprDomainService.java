/*
 * Supports report approval bills on soebs_reportappr and the researchers attached to them. Before
 * saving, checkValidReportBill finds another still-valid bill for the same research task. When
 * bills change status, the researchers are updated through ResearcherDomainService, and one
 * into-pool item per linked researcher is created on soebs_intopoolperson. batchRemoveAttach
 * passes attachment deletion straight to AttachmentServiceHelper.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.BillStatusEnum;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * 呈报单领域服务
 */
public class ReportApprDomainService {

    private static final HRBaseServiceHelper REPORTAPPR_HELPER = new HRBaseServiceHelper("soebs_reportappr");

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    private static final HRBaseServiceHelper INTOPOOLPERSON_HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    private final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    /** 调研任务的其他有效（未审批不通过、未废弃）呈报单，没有时为null */
    public DynamicObject checkValidReportBill(long billId, long taskId) {
        // Excludes the bill itself and bills in NOTPASS or DISCARD status. If several match, only
        // one row comes back.
        return REPORTAPPR_HELPER.queryOne("billstatus", new QFilter[] {new QFilter("researchtask", "=", taskId),
            new QFilter("id", "!=", billId), new QFilter("billstatus", "not in",
                Arrays.asList(BillStatusEnum.NOTPASS.getBillStatus(), BillStatusEnum.DISCARD.getBillStatus()))});
    }

    /** 单据呈报人员分录上的调研人员 */
    public DynamicObject[] getResearcherByReportApprBill(DynamicObject bill) {
        // Researcher ids come from the bill's rserentity rows.
        List<Long> researcherIds = bill.getDynamicObjectCollection("rserentity").stream()
            .map(row -> row.getLong("researcher.id")).collect(Collectors.toList());
        return RESEARCHER_HELPER.query("", new QFilter("id", "in", researcherIds).toArray());
    }

    /** 更新单据上调研人员的状态，并为其生成待入池事项（带所在单据的干部管理组织） */
    public void updateResearcherStatusAndCreateTobePoolFileWhithOutNoTask(DynamicObject[] bills,
                                                                         ReportAppr2ResearcherStatusEnum status) {
        List<Long> billIds = Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        // Maps bill id to the bill's manageorg, so each item gets the org of the bill its
        // researcher is linked to.
        Map<Long, Object> manageOrgs = new HashMap<>();
        Arrays.stream(bills).forEach(bill -> manageOrgs.put(bill.getLong("id"), bill.get("manageorg")));
        // Status is updated first. The researchers are then reloaded by reportappr, so the new
        // items use the fresh researcher rows.
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(billIds, status);
        DynamicObject[] researchers = RESEARCHER_HELPER.query("", new QFilter("reportappr", "in", billIds).toArray());
        // Existing items are not checked, so each call adds one new item for every researcher
        // linked to the bills.
        DynamicObject[] matters = Arrays.stream(researchers).map(researcher -> {
            DynamicObject matter = INTOPOOLPERSON_HELPER.generateEmptyDynamicObject();
            matter.set("employee", researcher.get("employee"));
            matter.set("fullname", researcher.get("fullname"));
            matter.set("researcherid", researcher.getLong("id"));
            matter.set("researchplan", researcher.get("researchplan"));
            // Looks the org up by the researcher's reportappr id, which is a key of manageOrgs
            // because the query filtered on these bill ids.
            matter.set("manageorg", manageOrgs.get(researcher.getLong("reportappr")));
            // 待生成
            matter.set("filestatus", "0");
            return matter;
        }).toArray(DynamicObject[]::new);
        INTOPOOLPERSON_HELPER.save(matters);
    }

    /** 删除记录的附件 */
    public void batchRemoveAttach(String entity, List<Object> ids) {
        AttachmentServiceHelper.remove(entity, ids);
    }
}
