/*
 * Allows completing a research task only when its taskstatus is "0" and
 * ResearcherQueryService.queryNoResearchresult returns an empty list for the task id. Each task is
 * checked on its own, and failing either condition adds the same error to that task.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class ResearchCompleteTaskValidator extends AbstractValidator {

    private final ResearcherQueryService researcherQueryService  = ServiceFactory.getService(ResearcherQueryService.class);

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {

            DynamicObject entry = dataEntity.getDataEntity();


            String tTaskStatus = entry.getString("taskstatus");
            List<Long> longList = researcherQueryService.queryNoResearchresult(entry.getLong("id"));

            if(!"0".equals(tTaskStatus) || !longList.isEmpty()){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("仅支持对调研任务状态为“调研中”且已录入调研结果的数据进行操作。",
                        "ResearchCompleteTaskValidator_0", "sihc-soebs-opplugin", new Object[0]));
            }
        }
    }


}
