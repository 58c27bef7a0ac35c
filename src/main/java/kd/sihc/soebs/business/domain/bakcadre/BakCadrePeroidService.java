/*
 * Keeps reserve-cadre periods on soecs_bakcadreperiod, versioned by boid with an iscurrentversion
 * flag. A period is open while its enddate equals HRDateTimeUtils.getSysMaxDate().
 * transfromDfModel2Model builds an open period from a file and a form, and createBakCadrePeroid
 * stores it as the new current version. queryNoClosedPeroids is the shared lookup used by
 * BakCadreFileService to close periods and by BakConfigDomainService to read training targets.
 * deleteNoClosedPeroid removes open periods and hands back their start dates.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * @Description 后备干部时间段（培养期）：按 boid 分版本，结束日期为最大日期的时间段未关闭
 */
public class BakCadrePeroidService {

    private static final HRBaseServiceHelper PEROID_HELPER = new HRBaseServiceHelper("soecs_bakcadreperiod");

    /**
     * 由档案与表单的培养信息组成时间段：档案的人员，自档案生效日期起，未关闭
     */
    public static DynamicObject transfromDfModel2Model(DynamicObject bakCadreFile, DynamicObject form) {
        DynamicObject peroid = PEROID_HELPER.generateEmptyDynamicObject();
        peroid.set("person", bakCadreFile.get("person"));
        peroid.set("startdate", bakCadreFile.getDate("validdate"));
        // The max date marks the period as open, because queryNoClosedPeroids matches enddate by
        // exact equality.
        peroid.set("enddate", HRDateTimeUtils.getSysMaxDate());
        peroid.set("traininfo", form.getDynamicObjectCollection("traininfo"));
        return peroid;
    }

    /**
     * 保存为新的当前版本，同一 boid 的旧版本不再是当前版本
     */
    public static void createBakCadrePeroid(DynamicObject peroid) {
        long boid = peroid.getLong("boid");
        // For an existing business object, the rows currently flagged current are set to "0"
        // before the save. This leaves the new row as the only current one for that boid.
        if (boid != 0L) {
            DynamicObject[] olds = PEROID_HELPER.query("id,iscurrentversion",
                new QFilter("boid", "=", boid).and(SIHCGeneralHisQFilters.CURRENTVERSION).toArray());
            Arrays.stream(olds).forEach(old -> old.set("iscurrentversion", "0"));
            PEROID_HELPER.update(olds);
        }
        peroid.set("iscurrentversion", "1");
        peroid.set("businessstatus", "1");
        peroid.set("datastatus", "1");
        PEROID_HELPER.saveOne(peroid);
        // A new business object gets its own generated id as boid, and a second update stores it.
        if (boid == 0L) {
            peroid.set("boid", peroid.getLong("id"));
            PEROID_HELPER.updateOne(peroid);
        }
    }

    /**
     * 删除人员未关闭的时间段（所有版本），返回人员与被删时间段的开始日期
     */
    public static Map<Long, Date> deleteNoClosedPeroid(List<Long> personIds) {
        DynamicObject[] peroids = queryNoClosedPeroids(personIds);
        // The delete filters on boid, so every version of each open period's business object is
        // removed, not only the current rows.
        PEROID_HELPER.deleteByFilter(new QFilter("boid", "in",
            Arrays.stream(peroids).map(peroid -> peroid.getLong("boid")).collect(Collectors.toList())).toArray());
        Map<Long, Date> startDates = new HashMap<>(peroids.length);
        // Keyed by the period's person. If a person has two open periods, the start date of the
        // later one in the array wins.
        Arrays.stream(peroids).forEach(peroid -> startDates.put(peroid.getLong("person"), peroid.getDate("startdate")));
        return startDates;
    }

    /**
     * 人员未关闭的当前时间段
     */
    public static DynamicObject[] queryNoClosedPeroids(List<Long> personIds) {
        // Matches periods of the listed persons that are current versions and whose enddate is
        // exactly the system max date.
        return PEROID_HELPER.query("boid,person,startdate,enddate,traininfo", new QFilter[] {
            new QFilter("person", "in", personIds), SIHCGeneralHisQFilters.CURRENTVERSION,
            new QFilter("enddate", "=", HRDateTimeUtils.getSysMaxDate())});
    }
}
