/*
 * Sends the selected task bills back: it reads the reason from variable_rejectreason and calls
 * repulseTask inside the transaction, cancelling the operation when the service returns null.
 */
package kd.sihc.soebs.opplugin.disreptask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @description 打回任务Op
 */
public class TaskRepulseOp extends HRCoreBaseBillOp{
    private static final DisRepTaskApplicationService SERVICE = ServiceFactory.getService(
            DisRepTaskApplicationService.class
    );
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();

        // 获取退回原因
        String rejectReason = getOption().getVariableValue("variable_rejectreason");

        // The reason may be null if the caller did not set variable_rejectreason.
        List<DynamicObject> records = SERVICE.repulseTask(tasks, rejectReason);
        // Only null cancels; a non-null list of records is not used further here.
        if (records == null) {
            args.setCancelOperation(true);
        }

    }
}
