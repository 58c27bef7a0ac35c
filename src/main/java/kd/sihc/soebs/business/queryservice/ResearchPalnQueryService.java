/*
 * Reads research plans: whole plans by id, and one plan's researcher rows gathered from its nested
 * entries.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研计划查询服务
 */
public class ResearchPalnQueryService {

    private static final HRBaseServiceHelper RESEARCHPLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    public DynamicObject[] queryResearchPlanById(List<Long> planIds) {
        return RESEARCHPLAN_HELPER.query("", new QFilter("id", "in", planIds).toArray());
    }

    /** 调研计划各调研单位下的调研人员行（含employee、empposorgrel） */
    public List<DynamicObject> queryResearcherDetail(long planId) {
        DynamicObject plan = RESEARCHPLAN_HELPER.loadSingle(planId);
        // Flattens two levels: each unit row in replanentry holds its researchers in replanentity,
        // so e.g. units with 2 and 3 rows give 5 entries, in unit order.
        return plan.getDynamicObjectCollection("replanentry").stream()
            .flatMap(org -> org.getDynamicObjectCollection("replanentity").stream()).collect(Collectors.toList());
    }
}
