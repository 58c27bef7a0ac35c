/*
 * Checks a researcher entry on save, requiring the traininfo and recommendation grids to have rows
 * when their switches are on. Each entity is checked on its own, and the two checks are
 * independent. An entity with both switches on and both grids empty therefore gets two errors.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class ResearcherEntrySaveValidator  extends AbstractValidator {

    private final ResearcherDomainService service = ServiceFactory.getService(ResearcherDomainService.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            boolean baktraininfo = dataEntity.getBoolean("baktraininfo");
            boolean bakrecominfo = dataEntity.getBoolean("bakrecominfo");
            // With baktraininfo off, the traininfo grid is never read, so leaving it empty passes.
            if(baktraininfo){
                DynamicObjectCollection traininfo = dataEntity.getDynamicObjectCollection("traininfo");
                if(traininfo.isEmpty()){
                    this.addErrorMessage(extendedDataEntity,
                    ResManager.loadKDString("请按要求填写培养情况信息。",
                            "ResearcherEntrySaveValidator_0", "sihc-soebs-opplugin", new Object[0]));
                }
            }
            // The same rule applies to bakrecominfo and the recominfo grid. Its result does not
            // depend on the training check above.
            if(bakrecominfo){
                DynamicObjectCollection recomInfo = dataEntity.getDynamicObjectCollection("recominfo");
                if(recomInfo.isEmpty()){
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("请按要求填写推荐情况信息。",
                                    "ResearcherEntrySaveValidator_1", "sihc-soebs-opplugin", new Object[0]));

                }

            }

        }
    }


}
