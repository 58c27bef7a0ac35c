/*
 * Stops the workflow of the selected task bills by passing them to the service's stopTaskWorkFlow
 * inside the transaction.
 */
package kd.sihc.soebs.opplugin.disreptask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @description 中止任务流程Op
 */
public class TaskWFAbortOp extends HRCoreBaseBillOp{

    private static final DisRepTaskApplicationService SERVICE = ServiceFactory.getService(
            DisRepTaskApplicationService.class
    );

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();
        // No result is checked, so this op never sets the cancel flag itself.
        SERVICE.stopTaskWorkFlow(tasks);
    }
}
