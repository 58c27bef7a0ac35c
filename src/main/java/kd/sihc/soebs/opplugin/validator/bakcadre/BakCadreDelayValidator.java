/*
 * Checks back-up cadre records before a delay operation. Each record whose business or data status
 * is "-1" is rejected; otherwise the record must have an expiry date.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description:后备干部延期校验
 */
public class BakCadreDelayValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            //业务状态和数据状态均不能为-1
            String businessStatus = dataEntity.getString("businessstatus");
            String dataStatus = dataEntity.getString("datastatus");
            // A "-1" status gives the data-changed error and skips the expiry-date check, so such
            // a record gets exactly one message.
            if (HRStringUtils.equals(businessStatus, "-1") || HRStringUtils.equals(dataStatus, "-1")) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("数据已发生变化，请重新操作。", "BakCadreDelayValidator_0", "sihc-soebs-opplugin"));

            } else {
                Date expDate = dataEntity.getDate("expdate");
                // Only a missing expiry date is rejected; the date's value is not compared with
                // anything here.
                if (expDate == null) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("仅支持对后备干部档案有到期日期的数据进行操作。",
                            "BakCadreDelayValidator_1",
                            "sihc-soebs-opplugin"));

                }
            }
        }
    }
}
