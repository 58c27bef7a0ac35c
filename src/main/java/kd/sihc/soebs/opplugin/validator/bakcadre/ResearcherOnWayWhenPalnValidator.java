/*
 * Validates a research start request for each entity, taking the plan id from researchtask and
 * running three checks that add errors without stopping one another. The first check is admin-org
 * permission for the app named in the operation option. The second finds plan researchers already
 * in an in-progress research state. The third checks whether the main position changed for the
 * remaining researchers. The employees found by the second check are subtracted from the plan's
 * employees, so the position query only covers the rest. Status codes on in-progress rows become
 * readable text through the static label map.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ResearchPalnQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang.ArrayUtils;

public class
ResearcherOnWayWhenPalnValidator extends AbstractValidator {
    private static final ResearchPalnQueryService researchPalnQueryService = ServiceFactory.getService(ResearchPalnQueryService.class);
    private static final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    private final BakResearchDomainService bakResearchDomainService = ServiceFactory.getService(BakResearchDomainService.class);
    /**
     * Maps the surverystatus codes A, B, E and D to localized labels that fill the second
     * placeholder of the in-progress message; it is filled once in the static block and only read
     * afterwards.
     */
    private static Map<String, String> MAP_REL_HANDLE_MAP;
    static {
        MAP_REL_HANDLE_MAP = Maps.newHashMapWithExpectedSize(0);
        MAP_REL_HANDLE_MAP.put("A", ResManager.loadKDString("调研中", "ResearcherOnWayWhenPalnValidator_1", "sihc-soebs-opplugin", new Object[0]));
        MAP_REL_HANDLE_MAP.put("B", ResManager.loadKDString("待呈报", "ResearcherOnWayWhenPalnValidator_2", "sihc-soebs-opplugin", new Object[0]));
        MAP_REL_HANDLE_MAP.put("E", ResManager.loadKDString("呈报中", "ResearcherOnWayWhenPalnValidator_3", "sihc-soebs-opplugin", new Object[0]));
        MAP_REL_HANDLE_MAP.put("D", ResManager.loadKDString("待入池", "ResearcherOnWayWhenPalnValidator_4", "sihc-soebs-opplugin", new Object[0]));
    }

    @Override
    public void validate() {
        //1.发起调研，先查询调研计划
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long planId = dataEntity.getLong("researchtask");
            //校验行政组织权限
            String appId = this.getOption().getVariableValue("appid");
            List<DynamicObject> dynamicObjects = bakResearchDomainService.checkAdminOrgPower(planId, appId);
            if (!HRObjectUtils.isEmpty(dynamicObjects)) {
                for (DynamicObject dyn : dynamicObjects) {
                    String message = String.format(
                            ResManager.loadKDString("%s：数据发生变化，已无权限操作。", "ResearcherOnWayWhenPalnValidator_6", "sihc-soebs-opplugin", new Object[0]),
                            dyn.get("adminorg.name"));
                    addErrorMessage(extendedDataEntity, message);
                }
            }

            //2.查询调研计划关联的所有正在调研的人员
            List<DynamicObject> researchers = researchPalnQueryService.queryResearcherDetail(planId);
            //3.查询校验所有人员的主任职组织是否有发生变化，有变化报错，没变化在调研人员中剔除正在调研的人员，得到新增的调研人员不在其中的人员
            List<Long> employees = researchers.stream()
                    .map(researcher -> researcher.getDynamicObject("employee").getLong("id"))
                    .collect(Collectors.toList());

            // Each returned row is reported with its fullname and its status label, so one entity
            // can collect several messages here.
            DynamicObject[] employeesInWay = researcherDomainService.validateEmployeesInWay(employees);
            if (ArrayUtils.isNotEmpty(employeesInWay)) {
                for (DynamicObject employee : employeesInWay) {
                    String employeeName = employee.getString("fullname");
                    //调研状态
                    String surverystatus = employee.getString("surverystatus");
                    String message = String.format(
                            ResManager.loadKDString("%s：该人员正在%s，请移除此人员后重试。", "ResearcherOnWayWhenPalnValidator_0", "sihc-soebs-opplugin", new Object[0]),
                            employeeName,MAP_REL_HANDLE_MAP.get(surverystatus));
                    addErrorMessage(extendedDataEntity, message);
                }

            }

            List<Long> hasResearcher = Arrays.stream(employeesInWay).map(dynamicObject -> dynamicObject.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
            // Example: plan employees [1, 2, 3] with employee 2 in progress give unresearcher =
            // [1, 3].
            List<Long> unresearcher=employees.stream().filter(aLong -> !hasResearcher.contains(aLong)).collect(Collectors.toList());
            //加入判断主任职组织是否有变化的校验
            if (unresearcher.size() > 0) {
                DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(unresearcher);
                // Keyed by employee id with the current depemp id as value; if an employee has
                // several main-position rows, the first one is kept.
                Map<Long, Long> depempIdByEmployee = Arrays.stream(empposRels).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"), dynamicObject -> dynamicObject.getLong("depemp.id"), (k1, k2) -> k1));
                // This iterates over all researchers, not just unresearcher. In-progress employees
                // are skipped only because depempIdByEmployee has no entry for them, so newDepempId is null.
                researchers.forEach(dynamicObject -> {
                    Long oldDepempId = dynamicObject.getDynamicObject("empposorgrel").getLong("depemp.id");
                    Long newDepempId = depempIdByEmployee.get(dynamicObject.getLong("employee.id"));
                    // An error is raised only when a current position exists and its depemp id
                    // differs from the one stored on the researcher's empposorgrel, e.g. stored 10
                    // against current 12; employees without a current row are not reported here.
                    if (newDepempId != null && newDepempId.compareTo(oldDepempId) != 0) {
                        String message = String.format(ResManager.loadKDString("%s：该人员主任职发生变动。", "ResearcherOnWayWhenPalnValidator_5", "sihc-soebs-opplugin", new Object[0]), dynamicObject.getDynamicObject("employee").getDynamicObject("person").getString("name"));
                        addErrorMessage(extendedDataEntity, message);
                    }
                });
            }
        }
    }
}
