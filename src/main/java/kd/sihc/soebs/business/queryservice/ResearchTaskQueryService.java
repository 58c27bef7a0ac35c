/*
 * Reads research tasks, one at a time by id or in bulk grouped under the plan each task belongs
 * to.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研任务查询服务
 */
public class ResearchTaskQueryService {

    private static final HRBaseServiceHelper RESEARCHTASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    /** 按id查询调研任务，不存在时为null */
    public DynamicObject queryResearchTask(long taskId) {
        return RESEARCHTASK_HELPER.loadSingle(taskId);
    }

    /** 按调研计划id查询调研任务，按计划id分组 */
    public Map<Long, List<DynamicObject>> queryTasksByPlanIdList(List<Long> planIds) {
        // Only id, researchplan and taskstatus are requested for the grouped tasks.
        DynamicObject[] tasks = RESEARCHTASK_HELPER.query("id,researchplan,taskstatus",
            new QFilter("researchplan", "in", planIds).toArray());
        // Grouping uses researchplan_id; a plan with no task is absent from the map rather than
        // mapped to an empty list.
        return Arrays.stream(tasks).collect(Collectors.groupingBy(task -> task.getLong("researchplan_id")));
    }
}
