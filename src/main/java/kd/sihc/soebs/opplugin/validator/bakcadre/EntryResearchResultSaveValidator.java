/*
 * Validates a save of research results using only the first data entity. A group of more than 200
 * members is rejected, and the check stops there. Otherwise it takes the added persons not yet
 * linked to a researcher (addresearcher_id 0) and asks ResearcherDomainService which of those
 * employees are already in a research process. Each such researcher is reported along with the
 * label of its current status.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @descripion: 录入调研结果保存检查
 */
public class EntryResearchResultSaveValidator extends AbstractValidator {

    /**
     * Resolved for each validator instance, unlike the static services in the sibling validators.
     */
    private final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    /**
     * Maps a researcher's surverystatus code to a display label; only codes A, B, E and D have
     * entries, so any other code yields null, which String.format prints as "null".
     */
    private static Map<String, String> MAP_REL_HANDLE_MAP = Maps.newHashMapWithExpectedSize(0);

    static {
        MAP_REL_HANDLE_MAP.put("A", ResManager.loadKDString("调研中", "ResearcherOnWayWhenPalnValidator_1",
                "sihc-soebs-opplugin"));
        MAP_REL_HANDLE_MAP.put("B", ResManager.loadKDString("待呈报", "ResearcherOnWayWhenPalnValidator_2",
                "sihc-soebs-opplugin"));
        MAP_REL_HANDLE_MAP.put("E", ResManager.loadKDString("呈报中", "ResearcherOnWayWhenPalnValidator_3",
                "sihc-soebs-opplugin"));
        MAP_REL_HANDLE_MAP.put("D", ResManager.loadKDString("待入池", "ResearcherOnWayWhenPalnValidator_4",
                "sihc-soebs-opplugin"));
    }


    @Override
    public void validate() {
        DynamicObject dataEntity = dataEntities[0].getDataEntity();

        // Counts the group member rows; the mapping does not change the count, so 201 rows trigger
        // the limit error and 200 rows pass.
        long groupMemberCount = dataEntity.getDynamicObjectCollection("groupmember").stream().map(item -> item.getString("fbasedataid")).count();
        if (groupMemberCount > 200) {
            this.addErrorMessage(dataEntities[0], ResManager.loadKDString("最多支持200人。", "BakResearchPlanSaveValidator_7",
                    "sihc-soebs-opplugin"));
            // Returning here skips the in-process check, so an oversized group reports only the
            // size error.
            return;
        }

        DynamicObjectCollection addPersonEntity = dataEntity.getDynamicObjectCollection("addpersonentity");

        // Rows whose addresearcher_id is 0 have no researcher yet; their addemployee_id values are
        // the only ones checked.
        List<Long> addPersonEmployeeIds = addPersonEntity.stream().filter(item -> 0 == item.getLong("addresearcher_id")).map(item -> item.getLong("addemployee_id")).collect(Collectors.toList());

        DynamicObject[] inWayResearcher = this.researcherDomainService.validateEmployeesInWay(addPersonEmployeeIds);

        // A null or empty result adds no messages.
        if (!HRObjectUtils.isEmpty(inWayResearcher)) {
            for (DynamicObject researcher : inWayResearcher) {
                String message = String.format(ResManager.loadKDString("%s：该人员正在%s，请移除此人员后重试。",
                        "ResearcherOnWayWhenPalnValidator_0", "sihc-soebs-opplugin"), researcher.get("fullname"),
                        MAP_REL_HANDLE_MAP.get(researcher.getString("surverystatus")));
                // Every conflicting researcher adds its own message to the first data entity, so
                // one save can report several people.
                this.addErrorMessage(dataEntities[0], message);
            }
        }
    }
}
