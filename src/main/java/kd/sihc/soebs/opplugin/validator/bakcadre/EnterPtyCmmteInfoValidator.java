/*
 * Allows the operation only on records whose filestatus is "0"; any other value, null included,
 * adds a non-fatal error to that record.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class EnterPtyCmmteInfoValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedData : extendedDataEntities) {
            DynamicObject dataEntity = extendedData.getDataEntity();
            String fileStatus = dataEntity.getString("filestatus");
            if (!"0".equals(fileStatus)) {
                this.addErrorMessage(extendedData, String.format(
                        ResManager.loadKDString("仅支持对档案状态为“待生成”的数据进行操作。",
                                "EnterPtyCmmteInfoValidator_0", "sihc-soebs-opplugin"), this.getOperationName()));
            }
        }
    }
}
