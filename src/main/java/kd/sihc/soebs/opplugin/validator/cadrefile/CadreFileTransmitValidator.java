/*
 * Blocks a cadre file transmit for any record that is no longer a serving cadre under the current
 * user's management. CadreFileCommonValidate.validateManageOrg is called once, with the bill
 * primary keys of the whole batch, and returns a map from id to a boolean. Each record is then
 * rejected if its businessstatus is "-1" or its map entry is false. Both cases add the same fatal
 * message.
 */
package kd.sihc.soebs.opplugin.validator.cadrefile;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileConstants;
import kd.sihc.soebs.opplugin.cadrefile.CadreFileCommonValidate;

/**
 * @des 干部档案转递校验器
 */
public class CadreFileTransmitValidator extends HRDataBaseValidator implements CadreFileConstants {
    @Override
    public void validate() {
        // Runs the inherited base checks before the management checks are added.
        super.validate();
        //是否是当前管理的在任干部校验
        Map<Long, Boolean> result = CadreFileCommonValidate.validateManageOrg(Arrays.stream(getDataEntities())
                .map(ExtendedDataEntity::getBillPkId)
                .collect(Collectors.toList()));
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The map built above is keyed by getBillPkId, and here it is read with the entity's
            // "id" field, so the two values must match. The Boolean is unboxed in the else branch.
            long id = dataEntity.getLong("id");
            // The status check runs first, so a record marked "-1" is rejected without consulting
            // the management map.
            if(HRStringUtils.equals(dataEntity.getString("businessstatus"), "-1")) {
                //业务状态为-1时，提示已不是您当前管理的在任干部
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileTransmitOp_1", "sihc-soebs-opplugin", new Object[0]));
            }else if (!result.get(id)) {
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileTransmitOp_1", "sihc-soebs-opplugin", new Object[0]));
            }
        }
    }
}
