/*
 * Allows discarding a probation record only when its bussinessstatus equals the PENDING_CONVERSION
 * code and its regluarresult is empty. Any other selected record gets an error. The class extends
 * AbstractValidator directly, so there is no super.validate call.
 */
package kd.sihc.soebs.opplugin.validator.probation;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.ProbationBusinessStatusEnum;

/**
 * @desc: 废弃转正
 */
public class CadreProbationDiscardValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] selectedData = this.getDataEntities();

        for (ExtendedDataEntity selectedDatum: selectedData) {
            DynamicObject dataEntity = selectedDatum.getDataEntity();
            String businessStatus = dataEntity.getString("bussinessstatus");
            DynamicObject regularResult = dataEntity.getDynamicObject("regluarresult");
            // Either condition failing is enough: a non-null regluarresult blocks the discard even
            // when the status matches.
            if (!HRStringUtils.equals(ProbationBusinessStatusEnum.PENDING_CONVERSION.getCode(), businessStatus) || !Objects.isNull(regularResult)) {
                this.addErrorMessage(selectedDatum, ResManager.loadKDString("只可废弃转正状态为“待转正”且无转正结果的数据。",
                    "CadreProbationDiscardValidator_0", "sihc-soebs-opplugin", new Object[] {}));
            }
        }
    }
}
