/*
 * Validates a batch of research-task entries before they are completed. The first entity alone is
 * used for two batch-wide checks: its groupmember list may hold at most 200 entries, and new
 * people in its addpersonentity grid must not already be taken up in another survey. Each entity's
 * linked task is loaded through ResearchTaskQueryService and must have taskstatus "0". Each
 * reportentity row needs a research result, plus an opinion or conclusion for every research form
 * switched on. Newly added employees are checked through ResearcherDomainService, and each
 * conflict is reported with its survey status label.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * <p>
 * 校验调研任务状态、调研结果录入情况及新增调研人员是否在途
 */
public class ResearchCompleteTaskInEntryResultValidator extends AbstractValidator {

    private final ResearchTaskQueryService researchTaskQueryService  = ServiceFactory.getService(ResearchTaskQueryService.class);
    private final ResearcherDomainService researcherDomainService =ServiceFactory.getService(ResearcherDomainService.class);
    /**
     * Maps the surverystatus codes returned for in-process researchers to localized labels that
     * are put into the conflict message. It is filled once in the static block and only read
     * afterwards.
     */
    private static Map<String, String> MAP_REL_HANDLE_MAP = Maps.newHashMapWithExpectedSize(0);

    static {
        MAP_REL_HANDLE_MAP.put("A", ResManager.loadKDString("调研中",
                "ResearcherOnWayWhenPalnValidator_1", "sihc-soebs-opplugin", new Object[0]));

        MAP_REL_HANDLE_MAP.put("B", ResManager.loadKDString("待呈报",
                "ResearcherOnWayWhenPalnValidator_2", "sihc-soebs-opplugin", new Object[0]));

        MAP_REL_HANDLE_MAP.put("E", ResManager.loadKDString("呈报中",
                "ResearcherOnWayWhenPalnValidator_3", "sihc-soebs-opplugin", new Object[0]));

        MAP_REL_HANDLE_MAP.put("D", ResManager.loadKDString("待入池",
                "ResearcherOnWayWhenPalnValidator_4", "sihc-soebs-opplugin", new Object[0]));
    }

    @Override
    public void validate() {
        // Assumes the batch is not empty. dataEntities[0] throws when it is.
        DynamicObject data = dataEntities[0].getDataEntity();
        // count() counts rows, not distinct ids, because the map step filters nothing. A list with
        // exactly 200 members passes.
        long groupMemberCount=data.getDynamicObjectCollection("groupmember").stream().map(m->m.getString("fbasedataid")).count();
        // 调研组成员不能超过200人
        if(groupMemberCount>200){
            this.addErrorMessage(dataEntities[0],
                    ResManager.loadKDString("最多支持200人。",
                    "BakResearchPlanSaveValidator_7", "sihc-soebs-opplugin", new Object[0]));
            // Exceeding the member limit ends validation at once, so neither the task checks nor
            // the in-process check run.
            return;
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {

            DynamicObject entry = dataEntity.getDataEntity();


            DynamicObject taskInfo = researchTaskQueryService.queryResearchTask(entry.getLong("researchtask_id"));
            String tTaskStatus = taskInfo.getString("taskstatus");

            DynamicObjectCollection reportEntity = entry.getDynamicObjectCollection("reportentity");
            boolean researchMeet = entry.getBoolean("researchmeet");
            boolean researchTalk = entry.getBoolean("researchtalk");
            boolean reviewInfo = entry.getBoolean("personfilereview");
            boolean exFlag = false;

            // Scanning stops at the first row with a missing value. The three opinion fields are
            // required only when their switch is on, while reresearchresult is always required.
            for (DynamicObject person: reportEntity) {
                if(researchMeet && HRStringUtils.isEmpty(person.getString("reremeetconclusion"))){
                    exFlag = true;
                    break;
                }
                if (researchTalk && HRStringUtils.isEmpty(person.getString("retalkopinion"))) {
                    exFlag = true;
                    break;
                }
                if (reviewInfo && HRStringUtils.isEmpty(person.getString("rereviewopinion"))) {
                    exFlag = true;
                    break;
                }
                if(HRStringUtils.isEmpty(person.getString("reresearchresult"))){
                    exFlag = true;
                    break;
                }
            }

            // The break means only the first failing entity gets this error, and later entities in
            // the batch are not checked.
            if(!"0".equals(tTaskStatus) || exFlag){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("仅支持对调研任务状态为“调研中”且已录入调研结果的数据进行操作。",
                        "ResearchCompleteTaskValidator_0", "sihc-soebs-opplugin", new Object[0]));
                break;
            }
        }
        DynamicObjectCollection addPersonEntity = data.getDynamicObjectCollection("addpersonentity");
        // Only add-person rows whose addresearcher_id is 0 are checked, and their addemployee_id
        // values are sent in one batch call.
        List<Long> addPersonEmployeeIds = addPersonEntity.stream().filter(entry -> 0L == entry.getLong("addresearcher_id")).map(r -> r.getLong("addemployee_id")).collect(Collectors.toList());
        DynamicObject[] inWayResearcher = researcherDomainService.validateEmployeesInWay(addPersonEmployeeIds);
        if (!HRObjectUtils.isEmpty(inWayResearcher)) {
            for (DynamicObject dynamicObject : inWayResearcher) {
                String message = String.format(ResManager.loadKDString("%s：该人员正在%s，请移除此人员后重试。", "ResearcherOnWayWhenPalnValidator_0", "sihc-soebs-opplugin", new Object[0]),
                        dynamicObject.get("fullname"),
                        MAP_REL_HANDLE_MAP.get(dynamicObject.getString("surverystatus")));
                // Conflict errors all attach to the first entity, one per returned researcher.
                this.addErrorMessage(dataEntities[0], message);
            }
        }
    }



}
