/*
 * Carries a report-approval bill's status change over to the researchers and research tasks tied
 * to it. The work is delegated to three domain services, each obtained from ServiceFactory when
 * this object is created. discardReportApprIds updates the researchers first and then clears the
 * report link on the tasks found through their reportappr field.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * 呈报单状态变化带动调研人员及关联单据的状态
 */
public class ReportAppr2ResearcherStatusApplicationService {

    private static final HRBaseServiceHelper RESEARCHTASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    private final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    private final ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);

    private final ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);

    /** 生效、审批通过：更新调研人员状态并生成待入池事项 */
    public void updateStatusWithOtherService(DynamicObject[] bills, ReportAppr2ResearcherStatusEnum status) {
        reportApprDomainService.updateResearcherStatusAndCreateTobePoolFileWhithOutNoTask(bills, status);
    }

    /** 废弃有调研任务的单据：更新调研人员状态，调研任务解除与单据的关联 */
    public void discardReportApprIds(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum status) {
        updateStatusByReportApprIdsWithStatusEnum(reportApprIds, status);
        // Only the task ids are loaded; they are all the unlink call takes.
        List<Long> taskIds = Arrays.stream(RESEARCHTASK_HELPER.query("id", new QFilter("reportappr", "in", reportApprIds).toArray()))
            .map(task -> task.getLong("id")).collect(Collectors.toList());
        // The empty string and 0L are passed as the report-approval values for every found task.
        researchTaskDomainService.batchUpdateReportapprWhenSaveOrSubmit("", 0L, taskIds);
    }

    public void updateStatusByReportApprIdsWithStatusEnum(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum status) {
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(reportApprIds, status);
    }

    /** 撤销提交：回到保存后的状态 */
    public void updateStatusWhenSave(List<Long> reportApprIds) {
        // Cancelling a submit reuses the generic update with the SAVE status.
        updateStatusByReportApprIdsWithStatusEnum(reportApprIds, ReportAppr2ResearcherStatusEnum.SAVE);
    }
}
