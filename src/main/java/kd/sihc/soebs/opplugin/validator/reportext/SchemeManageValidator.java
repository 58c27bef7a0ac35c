/*
 * Rejects a scheme record whose reportfillentity collection has no rows.
 */
package kd.sihc.soebs.opplugin.validator.reportext;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class SchemeManageValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        // Every selected record is checked. The error is fatal.
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObjectCollection reportFillEntries = extendedDataEntity.getDataEntity().getDynamicObjectCollection("reportfillentity");
            // Only a size of zero fails, so a single entry row is enough to pass.
            if(reportFillEntries.size() == 0){
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("填报对象至少有一条分录数据才允许发布", "SchemeManageValidator_0","sihc-soebs-opplugin", new Object[] {}) );
            }
        }
    }
}
