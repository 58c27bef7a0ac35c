/*
 * Rejects a bill whose researchers are still being reported on elsewhere. For each bill it
 * collects the employee id of every researcher in the rserentity grid. It passes these ids, with
 * the bill's own primary key, to ResearcherDomainService.batchValidateInWayByResearchers. The map
 * it returns is keyed by employee id with a name value, and each entry adds its own error to the
 * bill.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections.MapUtils;

public class ResearcherOnWayValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity extendedDataEntity : dataEntities) {

            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The service is looked up again for every bill rather than once for the whole batch.
            ResearcherDomainService researcherDomainService =ServiceFactory.getService(ResearcherDomainService.class);

            DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("rserentity");
            // Every rserentity row must have a researcher that has an employee. A null at either
            // step throws while the ids are gathered.
            List<Long> employeeIds = entities.stream().map(entry -> entry.getDynamicObject("researcher").getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
            // The cast requires the bill's primary key to be a Long.
            Map<Long,String> inWayMaps = researcherDomainService.batchValidateInWayByResearchers(employeeIds, (Long) dataEntity.getPkValue());

            // 对每个在途的调研人员逐一提示
            if(!MapUtils.isEmpty(inWayMaps)){
                // Each in-process employee yields its own message, with the map value filling the
                // %1$s placeholder.
                inWayMaps.forEach((employeeId, name) ->{
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%1$s:调研人员正在呈报中，请移除后重新操作。",
                                    "ResearcherOnWayValidator_0", "sihc-soebs-opplugin", new Object[]{name}));

                });
            }
        }
    }
}
