/*
 * Marks a batch of researcher records as stopped by loading their survey status, setting it to F
 * and writing them all back in one update.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 终止调研人员
 */
public class ResearcherStopService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    /** 调研人员置为已终止（F） */
    public static void batchStopResearcher(List<Long> researcherIds) {
        // Ids that match no record yield no row, so they are skipped without error and only the
        // found rows are changed.
        DynamicObject[] researchers = RESEARCHER_HELPER.query("surverystatus", new QFilter("id", "in", researcherIds).toArray());
        for (DynamicObject researcher : researchers) {
            researcher.set("surverystatus", "F");
        }
        RESEARCHER_HELPER.update(researchers);
    }
}
