/*
 * Allows the operation only on cadre to-do records whose operatestatus equals the PENDING code of
 * CadreTodoListOperateStatus. Each record with any other status, including an empty one, gets a
 * fatal error, after the inherited base checks in super.validate() have run.
 */
package kd.sihc.soebs.opplugin.validator.cadrefile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soebs.common.enums.CadreTodoListOperateStatus;

/**
 * @des 干部待办公共通用校验器
 */
public class CadreTodoListCommonValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        // The base validator's checks come first, and this loop adds only the status rule.
        super.validate();
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String operateStatus = dataEntity.getString("operatestatus");
            if(!HRStringUtils.equals(operateStatus, CadreTodoListOperateStatus.PENDING.getCode())){
                addFatalErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("仅允许操作“待处理”的数据。", "CadreTodoListIgnore_0", "sihc-soebs-opplugin", new Object[0]), CadreTodoListOperateStatus.getNameByCode(operateStatus)));
            }
        }
    }
}
