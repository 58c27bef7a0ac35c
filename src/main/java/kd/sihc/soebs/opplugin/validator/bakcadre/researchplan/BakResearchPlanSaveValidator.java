/*
 * Validates saving a research plan after the base bill checks, in a fixed short-circuit order per
 * entity: report content, admin-org permission, research scope, member count, in-progress
 * researchers and finally file status. A later stage runs only when the earlier ones passed, so an
 * entity normally gets the messages of its first failing stage. The authorized admin orgs are
 * fetched once for the current user before the loop and shared by every entity. Researchers come
 * from the imported employee entry when isimport is set, and from the employees under each org row
 * otherwise.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre.researchplan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class BakResearchPlanSaveValidator extends HRCoreBaseBillValidator {

    private static final Log LOG = LogFactory.getLog(BakResearchPlanSaveValidator.class);

    @Override
    public void validate() {
        super.validate();
        // Arguments for the admin-org lookup: current user, app number from the operation option,
        // the plan entity, a permission item id, the adminorg field and an empty extra-parameter
        // map.
        Object[] params = {RequestContext.get().getCurrUserId(), getOption().getVariableValue("appnumber"),
                "soebs_researchplan", "47150e89000000ac", "adminorg", new HashMap<>()};
        AuthorizedOrgResult authorizedAdminOrgs =
                AuthorityExternalService.getUserAdminOrgsF7(params);
        LOG.info("BakResearchDomainService.initAdminOrg  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        for (ExtendedDataEntity researchPlanData : getDataEntities()) {
            DynamicObject dataEntity = researchPlanData.getDataEntity();
            //校验是否填写后备信息
            List<String> errorsTips = validBakResearchInfo(researchPlanData, dataEntity);
            // Because of &&, permission is checked only when report content was chosen;
            // checkOrgPerm returns true when any org row lacks permission, which skips every later
            // stage.
            if(errorsTips.isEmpty()&&!checkOrgPerm(researchPlanData, dataEntity, authorizedAdminOrgs)){
                //判断调研范围和数量
                if(validResearchScope(researchPlanData, dataEntity)||
                        validQuantity(researchPlanData, dataEntity)){
                    // Scope is checked before count, and || stops at the first failure, so an
                    // empty scope skips the member limit and all later stages.
                    continue;
                }
                //判断调研人员是否处于在途状态
                List<DynamicObject> dynamicObjects = validateInWayByResearchers(researchPlanData, dataEntity);
                //判断制度状态是否为未调研
                if(dynamicObjects.isEmpty()){
                    // File status is checked only when no researcher is in progress.
                    validFileStatus(researchPlanData, dataEntity);
                }
            }
        }
    }

    /**
     *
     * @title: checkOrgPerm
     * @description: 校验组织管理权限
     * @param: [researchPlanData, dataEntity, authorizedAdminOrgs]
     * @return boolean
     */
    private boolean checkOrgPerm(ExtendedDataEntity researchPlanData, DynamicObject dataEntity,
                                 AuthorizedOrgResult authorizedAdminOrgs) {
        DynamicObjectCollection orgPlanEntry = dataEntity.getDynamicObjectCollection("replanentry");
        boolean isNoOrgPerm = false;
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        // Every row is checked without breaking early, so each unauthorized org gets its own
        // message; all-org permission overrides the id list.
        for (DynamicObject orgObj : orgPlanEntry) {
            DynamicObject adminOrg = orgObj.getDynamicObject("adminorg");
            // 当前组织不在权限范围内
            if (!userAdminOrgIdList.contains(adminOrg.getLong("id"))
                    && !authorizedAdminOrgs.isHasAllOrgPerm()) {
                isNoOrgPerm = true;
                String preTag = adminOrg.getString("number") + "-" + adminOrg.getString("name");
                addErrorMessage(researchPlanData,
                        ResManager.loadKDString("%s：当前所添加的行政组织已无权限。",
                                "BakResearchPlanSaveValidator_8", "sihc-soebs-opplugin",
                                new Object[]{preTag}));
            }
        }
        return isNoOrgPerm;
    }

    /**
     *
     * @title: validQuantity
     * @description: 校验调研人员的数量
     * @param: [researchPlanData, dataEntity]
     * @return boolean
     */
    private boolean validQuantity(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        // Counts the fbasedataid values of the groupmember rows: 200 members pass, while 201 add
        // the error and return true, stopping the caller's later stages.
        List<DynamicObject> groupMembers = dataEntity.getDynamicObjectCollection("groupmember")
                .stream().map(dynObj -> dynObj.getDynamicObject("fbasedataid")).collect(Collectors.toList());
        if(groupMembers.size() > 200) {
            addErrorMessage(researchPlanData,
                    ResManager.loadKDString("最多支持200人。",
                            "BakResearchPlanSaveValidator_7", "sihc-soebs-opplugin",
                            new Object[0]));
            return true;
        }
        return false;
    }

    private List<DynamicObject> validateInWayByResearchers(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
        //判断是否是手动导入Id
        boolean isimport = dataEntity.getBoolean("isimport");
        Map<Long, DynamicObject> researchers;
        if(isimport==true){//手动选择模式
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("replanempentry");
            // An employee that appears twice in the import entry is kept once.
            researchers = dynamicObjectCollection.stream().
                    map(dynamicObject -> dynamicObject.getDynamicObject("impemployee")).
                    collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject, (v1, v2) -> v1));
        }else {
            //all:策略匹配模式
            researchers = getAllData(dataEntity);
        }

        List<DynamicObject> errResearcher = new ArrayList<>(16);
        // The in-progress set is fetched once per entity and each researcher id is tested against
        // it. Matches are reported by person name and also returned, so the caller can skip the
        // file status check.
        Set<Long> allInWayEmployees = researcherDomainService.getAllInWayEmployees();
        researchers.forEach((key, employee) -> {
            if (allInWayEmployees.contains(key)) {
                addErrorMessage(researchPlanData,
                        ResManager.loadKDString("%1$s:调研人员正在呈报中，请移除后重新操作。",
                                "BakResearchPlanSaveValidator_0", "sihc-soebs-opplugin",
                                new Object[]{employee.getDynamicObject("person").getString("name")}));
                errResearcher.add(employee);
            }
        });
        return errResearcher;
    }

    private void validFileStatus(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        String filestatus =dataEntity.getString("filestatus");
        // Any value other than 0, including null, is reported as changed data.
        if(!"0".equals(filestatus)){
            addErrorMessage(researchPlanData,
                    ResManager.loadKDString("数据已发生变化，请重新操作。",
                            "BakResearchPlanSaveValidator_1", "sihc-soebs-opplugin",
                            new Object[0]));
        }
    }

    private List<String> validBakResearchInfo(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        List<String> errorsTips = new ArrayList<>(16);

        boolean baktraininfo = dataEntity.getBoolean("baktraininfo");
        boolean bakrecominfo = dataEntity.getBoolean("bakrecominfo");
        boolean bakapply = dataEntity.getBoolean("bakapply");
        boolean baksurvey = dataEntity.getBoolean("baksurvey");
        // At least one of the four report content flags must be set; otherwise one tip is
        // collected.
        if(!baktraininfo&&!bakrecominfo&&!bakapply&&!baksurvey){
            errorsTips.add(ResManager.loadKDString("后备呈报内容",
                    "BakResearchPlanSaveValidator_2", "sihc-soebs-opplugin",
                    new Object[0]));
        }
        if(errorsTips.size()>0){
            // Tips are joined with 、 into a single please-select message; the returned list, when
            // non-empty, makes the caller skip every remaining stage.
            String errInfo = String.format(ResManager.loadKDString("请选择%s。",
                    "BakResearchPlanSaveValidator_4", "sihc-soebs-opplugin",
                    new Object[0]),String.join("、", errorsTips));
            addErrorMessage(researchPlanData,
                    errInfo);
        }
        return errorsTips;
    }

    private Boolean validResearchScope(ExtendedDataEntity researchPlanData, DynamicObject dataEntity) {
        boolean isimport = dataEntity.getBoolean("isimport");
        // Import mode needs at least one imported employee row, and strategy mode at least one org
        // row; a missing or empty entry adds the matching message and returns true.
        if(isimport==true){//手动选择模式
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("replanempentry");
            if(dynamicObjectCollection==null||dynamicObjectCollection.size() == 0){
                addErrorMessage(researchPlanData,
                        ResManager.loadKDString("请按要求填写调研范围和调研人员信息。",
                                "BakResearchPlanSaveValidator_5", "sihc-soebs-opplugin",
                                new Object[0]));
                return true;
            }
        }else {//all:策略匹配模式
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("replanentry");
            if(dynamicObjectCollection==null||dynamicObjectCollection.size() == 0){
                addErrorMessage(researchPlanData,
                        ResManager.loadKDString("请按要求填写调研单位。",
                                "BakResearchPlanSaveValidator_6", "sihc-soebs-opplugin",
                                new Object[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens the employees of every org row into one map by employee id. An employee listed
     * under two orgs is kept once.
     */
    private Map<Long,DynamicObject> getAllData(DynamicObject dataEntity) {
        // An empty org entry would give an empty map, but validResearchScope already rejects that
        // case before this runs.
        DynamicObjectCollection orgEntry = dataEntity.getDynamicObjectCollection("replanentry");
       return orgEntry.stream()
                .flatMap(dynamicObject -> dynamicObject
                        .getDynamicObjectCollection("replanentity").stream())
                .map(dynamicObject -> dynamicObject.getDynamicObject("employee"))
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject, (v1, v2) -> v1));

    }
}
