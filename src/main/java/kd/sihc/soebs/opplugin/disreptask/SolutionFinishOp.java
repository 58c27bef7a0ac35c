/*
 * Completes solution bills: it loads every field, reads a reason from the operation variable
 * variable_stopreason, and calls finishSolutions inside the transaction. The returned tasks are
 * stored, serialized to Base64, in SOEHRR_DISREP_TASK, and a null result cancels the operation.
 */
package kd.sihc.soebs.opplugin.disreptask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.disreptask.DisRepSolutionConstants;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * @description 方案办结Op
 */
public class SolutionFinishOp extends HRCoreBaseBillOp implements DisRepSolutionConstants{

    /**
     * A static service instance from ServiceFactory, shared by all calls of this op.
     */
    private static final DisRepTaskApplicationService SERVICE = ServiceFactory.getService(
            DisRepTaskApplicationService.class
    );

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        String billEntityTypeName = billEntityType.getName();
        // Adds every field of the bill entity to the load list, so finishSolutions sees fully
        // populated solutions.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields(billEntityTypeName));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] solutions = args.getDataEntities();
        // 获取原因
        String stopReason = getOption().getVariableValue("variable_stopreason");
        // The reason is read from the same variable name that SolutionStopOp uses and may be null
        // if the caller did not set it.
        List<DynamicObject> tasks = SERVICE.finishSolutions(solutions, stopReason);
        // A null result cancels the operation and leaves the SOEHRR_DISREP_TASK variable unset.
        if (tasks == null) {
            args.setCancelOperation(true);
            return;
        }
        // 将任务序列化后存入操作变量
        getOption().setVariableValue("SOEHRR_DISREP_TASK", SerializationUtils.serializeToBase64(tasks));
    }
}
