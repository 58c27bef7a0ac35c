/*
 * Reads researcher records: either all of a task's researchers that still lack a result, or a set
 * of researchers by id.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 调研人员查询服务
 */
public class ResearcherQueryService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    /** 调研任务下尚未录入调研结果的调研人员id */
    public List<Long> queryNoResearchresult(long taskId) {
        DynamicObject[] researchers = RESEARCHER_HELPER.query("id,researchresult",
            new QFilter("researchtask", "=", taskId).toArray());
        // A researcher counts as pending when its result string is empty; e.g. of three with
        // results "A", "" and "B", only the second one's id is returned.
        return Arrays.stream(researchers).filter(researcher -> HRStringUtils.isEmpty(researcher.getString("researchresult")))
            .map(researcher -> researcher.getLong("id")).collect(Collectors.toList());
    }

    public DynamicObject[] queryResearchersById(List<Long> researcherIds) {
        return RESEARCHER_HELPER.query("", new QFilter("id", "in", researcherIds).toArray());
    }
}
