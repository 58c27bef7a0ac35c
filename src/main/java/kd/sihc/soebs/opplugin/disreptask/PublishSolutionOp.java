/*
 * Publishes solution bills: it loads every field, calls publishSolution inside the transaction,
 * and stores the returned task list, serialized to Base64, in the operation variable
 * SOEHRR_DISREP_TASK. A null result cancels the operation.
 */
package kd.sihc.soebs.opplugin.disreptask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * @description 方案发布Op
 */
public class PublishSolutionOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        String billEntityTypeName = billEntityType.getName();
        // Adds every field of the bill entity to the load list, so the service gets fully
        // populated solution objects.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields(billEntityTypeName));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] solutions = args.getDataEntities();
        // A new service instance is built on each call instead of being taken from ServiceFactory.
        DisRepTaskApplicationService service = new DisRepTaskApplicationService();
        List<DynamicObject> tasks = service.publishSolution(solutions);
        // A null result cancels the operation and leaves the SOEHRR_DISREP_TASK variable unset; an
        // empty list is still serialized and stored.
        if (tasks == null) {
            args.setCancelOperation(true);
            return;
        }
        // 将任务序列化后存入操作变量
        getOption().setVariableValue("SOEHRR_DISREP_TASK", SerializationUtils.serializeToBase64(tasks));

    }
}
