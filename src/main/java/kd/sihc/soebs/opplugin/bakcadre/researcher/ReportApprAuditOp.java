/*
 * After the audit transaction, sets the researcher statuses linked to the audited report approvals
 * to AUDITANDWAITCREATE through the application service. The loaded fields cover the rserentity
 * rows with their researcher, header values such as billno, billstatus, org, manageorg, repdate
 * and reportdesc, and attachmentpanel. These are the entities handed to the service.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

public class ReportApprAuditOp extends HRDataBaseOp {
    /**
     * Obtained once per class and shared by every instance.
     */
    private static final ReportAppr2ResearcherStatusApplicationService
            reportAppr2ResearcherStatusApplicationService = ServiceFactory.getService(ReportAppr2ResearcherStatusApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);
        args.getFieldKeys().add("rserentity");
        args.getFieldKeys().add("billno");
        args.getFieldKeys().add("rserentity.researcher");
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("reportorg");
        args.getFieldKeys().add("org");
        args.getFieldKeys().add("manageorg");
        args.getFieldKeys().add("idensubject");
        args.getFieldKeys().add("repdate");
        args.getFieldKeys().add("reportdesc");
        args.getFieldKeys().add("attachmentpanel");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 处理调研人员对应的状态
        DynamicObject[] dataEntities = e.getDataEntities();
        // 变更的状态
        reportAppr2ResearcherStatusApplicationService.updateStatusWithOtherService(dataEntities, ReportAppr2ResearcherStatusEnum.AUDITANDWAITCREATE);
    }
}
