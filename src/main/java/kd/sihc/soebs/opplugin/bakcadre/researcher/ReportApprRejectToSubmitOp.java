/*
 * Inside the transaction, gathers the primary keys of all data entities and passes them in one
 * call to the application service, setting the linked researcher statuses to SAVEAFTERREJECT.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

public class ReportApprRejectToSubmitOp extends HRDataBaseOp {

    private static final ReportAppr2ResearcherStatusApplicationService
            reportAppr2ResearcherStatusApplicationService = ServiceFactory.getService(ReportAppr2ResearcherStatusApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> reportApprIds = new ArrayList<>(10);
        Arrays.stream(dataEntities).forEach(entity -> {
            // getPkValue is cast to Long, so each key must be a long, and ids keep the array
            // order.
            reportApprIds.add((Long) entity.getPkValue());
        });
        // 保存后装填变更 对应的状态
        reportAppr2ResearcherStatusApplicationService.updateStatusByReportApprIdsWithStatusEnum(reportApprIds,
                ReportAppr2ResearcherStatusEnum.SAVEAFTERREJECT);
    }
}
