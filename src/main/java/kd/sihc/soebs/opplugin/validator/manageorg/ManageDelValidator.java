/*
 * Blocks deleting a record when its manageorg id appears in either id list returned by
 * getUsedManageOrgIdList on the cadre file and cadre to-do list domain services. Each such record
 * gets one error.
 */
package kd.sihc.soebs.opplugin.validator.manageorg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;

public class ManageDelValidator extends HRCoreBaseBillValidator {
    @Override public void validate() {
        super.validate();
        ExtendedDataEntity[] extendedDataEntities;
        DynamicObject dataEntity;
        extendedDataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            dataEntity = extendedDataEntity.getDataEntity();
            // Both id lists are fetched again for every record in the batch. A match in either
            // list is enough to fail.
            List<Long> fileManageOrg = new CadreFileDomainServiceImpl().getUsedManageOrgIdList();
            List<Long> todoManageOrg = new CadreTodoListDomainServiceImpl().getUsedManageOrgIdList();
            if(fileManageOrg.contains(dataEntity.getLong("manageorg.id")) || todoManageOrg.contains(dataEntity.getLong("manageorg.id"))){
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("存在引用不能删除。", "ManageDelValidator_0", "sihc-soebs-opplugin",  new Object[0]));
            }
        }
    }
}
