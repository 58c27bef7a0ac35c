/*
 * Reports the selected task bills by handing them to the service's reportTask inside the
 * transaction.
 */
package kd.sihc.soebs.opplugin.disreptask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @description 任务上报Op
 */
public class TaskReportOp extends HRCoreBaseBillOp {

    private static final DisRepTaskApplicationService SERVICE = ServiceFactory.getService(
            DisRepTaskApplicationService.class
    );

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();
        // The result is not checked here, so this op never sets the cancel flag itself.
        SERVICE.reportTask(tasks);
    }
}
