/*
 * Starts research plans. For each plan row whose organization has users in usersByOrg, it saves
 * one research task and one researcher for each person listed under that row. It then marks every
 * plan as in research and updates all plans in one call. Each task is saved before its
 * researchers, so every researcher refers to a saved task.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研应用服务
 */
public class ResearchApplicationService {

    private static final HRBaseServiceHelper RESEARCHPLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    private static final HRBaseServiceHelper RESEARCHTASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    /**
     * 发起调研：计划中给定的每个调研单位生成调研任务（归属人为给定用户），
     * 单位下的人员生成调研人员，计划置为调研中
     *
     * @param usersByOrg 调研单位id -> 归属人用户id
     */
    public void startResearchPlan(List<Long> planIds, Map<Long, List<Long>> usersByOrg) {
        DynamicObject[] plans = RESEARCHPLAN_HELPER.query("", new QFilter("id", "in", planIds).toArray());
        for (DynamicObject plan : plans) {
            for (DynamicObject orgRow : plan.getDynamicObjectCollection("replanentry")) {
                // A row whose organization id is not a key is skipped, with no task and no
                // researchers. The plan is still marked in research at the end. An empty but
                // present list still creates a task, with no users.
                List<Long> userIds = usersByOrg.get(orgRow.getLong("adminorg.id"));
                if (userIds == null) {
                    continue;
                }
                DynamicObject task = RESEARCHTASK_HELPER.generateEmptyDynamicObject();
                task.set("researchplan", plan);
                task.set("adminorg", orgRow.get("adminorg"));
                // 调研中
                task.set("taskstatus", "0");
                DynamicObjectCollection users = task.getDynamicObjectCollection("user");
                for (Long userId : userIds) {
                    // Each user becomes a row of the task's user collection and holds only the
                    // user id in fbasedataid_id.
                    DynamicObject user = new DynamicObject();
                    user.set("fbasedataid_id", userId);
                    users.add(user);
                }
                RESEARCHTASK_HELPER.saveOne(task);
                // One researcher per replanentity row. The name is copied as text from the person,
                // and every researcher starts with surverystatus "A".
                DynamicObject[] researchers = orgRow.getDynamicObjectCollection("replanentity").stream().map(person -> {
                    DynamicObject researcher = RESEARCHER_HELPER.generateEmptyDynamicObject();
                    researcher.set("employee", person.get("employee"));
                    researcher.set("fullname", person.getString("employee.person.name"));
                    researcher.set("empposorgrel", person.get("empposorgrel"));
                    researcher.set("researchtask", task);
                    researcher.set("researchplan", plan);
                    researcher.set("surverystatus", "A");
                    return researcher;
                }).toArray(DynamicObject[]::new);
                RESEARCHER_HELPER.save(researchers);
            }
            // 调研中
            plan.set("filestatus", "1");
        }
        // One update for all plans after the loop, including plans whose rows were all skipped.
        RESEARCHPLAN_HELPER.update(plans);
    }
}
