/*
 * Checks each researcher before saving. The persisted copy, loaded by the bill's primary key, must
 * still be in status A or B, and the groupmember entry may hold at most 200 rows.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class ResearcherSaveValidator extends AbstractValidator {

    private final ResearcherDomainService service = ServiceFactory.getService(ResearcherDomainService.class);
    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            Object billPkId = extendedDataEntity.getBillPkId();
            DynamicObject researcher = service.queryResearchers(billPkId);
            // A record that cannot be loaded skips the status check; any status other than A or B
            // counts as data that changed since it was opened.
            if(!HRObjectUtils.isEmpty(researcher)){
                String surverystatus = researcher.getString("surverystatus");
                if(!"B".equals(surverystatus) && !"A".equals(surverystatus)){
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("数据已发生变化，请重新操作。", "AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                }
            }
            // Counted regardless of the status check, so both errors can appear together: 200
            // members pass, 201 fail.
            long groupMemberCount = extendedDataEntity.getDataEntity().getDynamicObjectCollection("groupmember").size();
            if (groupMemberCount > 200) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("最多支持200人。", "BakResearchPlanSaveValidator_7", "sihc-soebs-opplugin", new Object[0]));
            }
        }
    }
}
