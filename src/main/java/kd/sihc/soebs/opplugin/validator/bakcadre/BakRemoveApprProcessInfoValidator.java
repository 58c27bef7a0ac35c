/*
 * Rejects each back-up cadre exit application for which the workflow service returns no process
 * information, with a message asking for the exit approval process to be configured.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * @description:后备干部退出申请单流程配置校验
 */
public class BakRemoveApprProcessInfoValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The second argument is passed as null. An empty result from HRObjectUtils.isEmpty
            // leads to the configure-process error for this bill only.
            WFProcess processInfo = WorkflowServiceHelper.getProcessInfo(dataEntity, null);
            if (HRObjectUtils.isEmpty(processInfo)) {
                addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("请先配置后备干部退出申请流程。",
                                "BakRemoveApprProcessInfoValidator_0",
                                "sihc-soebs-opplugin"));
            }
        }
    }
}
