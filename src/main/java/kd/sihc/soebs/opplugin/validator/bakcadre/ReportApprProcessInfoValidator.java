/*
 * Blocks each bill for which the workflow service returns no process info. For every data entity
 * it calls WorkflowServiceHelper.getProcessInfo with the bill and a null second argument. When
 * HRObjectUtils reports the result empty, it adds an error asking the user to set up the report
 * approval flow first.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ReportApprProcessInfoValidator extends AbstractValidator {

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity e : dataEntities) {

            DynamicObject baseEntity = e.getDataEntity();
            WFProcess processInfo = WorkflowServiceHelper.getProcessInfo(baseEntity, null);
            if (HRObjectUtils.isEmpty(processInfo)) {
                this.addErrorMessage(e, ResManager.loadKDString("请先配置呈报审批流程。",
                        "ReportApprProcessInfoValidator_0", "sihc-soebs-opplugin", new Object[0]));
            }

        }
    }
}
