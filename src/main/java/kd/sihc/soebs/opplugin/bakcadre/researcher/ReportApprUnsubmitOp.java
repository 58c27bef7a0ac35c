/*
 * When a report approval bill's submit is withdrawn, this plugin collects the bill primary keys at
 * the start of the transaction and passes them to the application service that resets researcher
 * statuses and the related linked bills.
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

/**
 * 审批撤销提交Op
 */
public class ReportApprUnsubmitOp extends HRDataBaseOp {

    /**
     * Static, so one instance is shared by every use of this plugin.
     */
    private static final ReportAppr2ResearcherStatusApplicationService reportAppr2ResearcherStatusApplicationService =
            ServiceFactory.getService(ReportAppr2ResearcherStatusApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        // The initial capacity of 10 is only a starting size, and the list grows to hold every
        // bill in the batch.
        List<Long> reportApprIds = new ArrayList<>(10);
        // The cast requires each bill's primary key to be a Long.
        Arrays.stream(dataEntities).forEach(entity -> reportApprIds.add((Long) entity.getPkValue()));
        //根据状态更新对应人员状态、处理勾稽关联的相关实体单据状态
        reportAppr2ResearcherStatusApplicationService.updateStatusWhenSave(reportApprIds);
    }
}
