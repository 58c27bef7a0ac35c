/*
 * Reads pending into-pool matters (soebs_intopoolperson) through one shared helper, either as
 * whole records by id or as id, research plan and file status for the matters under a list of
 * plans.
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
 * @Description 待入池事项查询
 */
public class TobeIntoPoolFileQueryService {

    private static final HRBaseServiceHelper INTOPOOL_HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    public List<DynamicObject> queryAllPropertiesByIds(List<Long> ids) {
        return Arrays.asList(INTOPOOL_HELPER.query("", new QFilter("id", "in", ids).toArray()));
    }

    /**
     * 考察方案下的待入池事项，按方案分组
     */
    public Map<Long, List<DynamicObject>> queryTobePoolFilesByPlanIdList(List<Long> planIds) {
        // Groups by the plan id read from researchplan.id, so a plan with no matter gets no map
        // key and lookups need a default.
        return Arrays.stream(INTOPOOL_HELPER.query("id,researchplan,filestatus", new QFilter("researchplan", "in", planIds).toArray()))
            .collect(Collectors.groupingBy(intoPoolPerson -> intoPoolPerson.getLong("researchplan.id")));
    }
}
