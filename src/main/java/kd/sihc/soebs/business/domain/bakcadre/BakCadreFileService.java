/*
 * Creates and removes reserve-cadre files on soebs_bakcadrefile, and writes the period, snapshot
 * and log rows that go with each change. createBakCadreFile refuses an employee who already has a
 * current, effective file. Otherwise it sets the status fields and lets BakConfigDomainService
 * fill in the expiry fields. It then saves the file, copies the new id into boid, and logs a type
 * "1" record. removeBakCadre does the following for each file: marks it with exit data, closes the
 * person's open periods, saves a snapshot and logs a type "3" record. All files are written back
 * in one batch at the end.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * @Description 后备干部档案：新增、查询、移出后备干部库
 */
public class BakCadreFileService {

    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    private static final HRBaseServiceHelper SNAP_HELPER = new HRBaseServiceHelper("soebs_bakcadrefilesnap");

    /**
     * Uses the same entity name as BakCadrePeroidService. Here it only writes back periods whose
     * end date has been moved to the exit date.
     */
    private static final HRBaseServiceHelper PEROID_HELPER = new HRBaseServiceHelper("soecs_bakcadreperiod");

    /**
     * 新增档案：人员已有当前有效档案时不新增（issuccess 为 false，errormessage 说明）；
     * 否则按配置计算有效期，保存为当前有效版本，并记录一条新增记录
     */
    public static Map<String, Object> createBakCadreFile(DynamicObject bakCadreFile) {
        Map<String, Object> result = new HashMap<>(4);
        // Creation is blocked only by a file for the same employee that is a current version, is
        // effective and has datastatus "1".
        boolean exists = BAKCADREFILE_HELPER.isExists(new QFilter("employee", "=", bakCadreFile.getLong("employee.id"))
            .and(SIHCGeneralHisQFilters.CURRENTVERSION).and(SIHCGeneralHisQFilters.EFFECTED)
            .and(new QFilter("datastatus", "=", "1")));
        if (exists) {
            result.put("issuccess", false);
            // The %s placeholder is filled with the person's name, so the message says which
            // person is duplicated.
            result.put("errormessage", ResManager.loadKDString("%s：已存在后备干部档案，无法重复添加。",
                "BakCadreFileService_0", "sihc-soebs-business", bakCadreFile.getString("person.name")));
            return result;
        }
        bakCadreFile.set("iscurrentversion", "1");
        bakCadreFile.set("businessstatus", "1");
        bakCadreFile.set("datastatus", "1");
        // Must run before saveOne, because it fills expdate, expstatus and exptipdate on the same
        // object. It leaves them untouched when no rule or no validdate applies.
        BakConfigDomainService.getInstance().handleBakCadreFileWhenCreateOrUpdateFile(bakCadreFile);
        BAKCADREFILE_HELPER.saveOne(bakCadreFile);
        // A new business object has boid 0, and its id exists only after saveOne. The second
        // update makes the first version point to itself as its boid.
        if (bakCadreFile.getLong("boid") == 0L) {
            bakCadreFile.set("boid", bakCadreFile.getLong("id"));
            BAKCADREFILE_HELPER.updateOne(bakCadreFile);
        }
        // The add record is dated at the file's validdate.
        // BakCadreRecordService.deleteLastestAddBakRecord later finds such records by recorddate
        // on or after a period start date.
        BakCadreRecordService.saveBakCadreRecord(bakCadreFile.getLong("person.id"), bakCadreFile.getLong("id"), "1",
            ResManager.loadKDString("加入后备干部库", "BakCadreFileService_1", "sihc-soebs-business"),
            bakCadreFile.getDate("validdate"));
        result.put("issuccess", true);
        result.put("id", bakCadreFile.getLong("id"));
        return result;
    }

    public static DynamicObject[] queryByIds(String fields, List<Long> ids) {
        return BAKCADREFILE_HELPER.query(fields, new QFilter("id", "in", ids).toArray());
    }

    /**
     * 立即移出后备干部库（退出日期为今天）
     */
    public static void removeBakCadre(List<Long> ids, DynamicObject exitType, String appsituation, String reason) {
        // The exit date is the current time, time of day included. Open periods therefore end now.
        removeBakCadre(ids, exitType, appsituation, reason, new Date());
    }

    /**
     * 移出后备干部库：档案不再有效，未关闭的时间段在退出日期关闭，快照记下失效日期，记录一条退出记录
     */
    static void removeBakCadre(List<Long> ids, DynamicObject exitType, String appsituation, String reason, Date exitDate) {
        // File changes are held in memory until the single update after the loop. If a step throws
        // midway, the periods, snapshots and records already written for earlier files remain,
        // while no file status has been stored.
        DynamicObject[] bakCadreFiles = queryByIds("", ids);
        for (DynamicObject bakCadreFile : bakCadreFiles) {
            bakCadreFile.set("businessstatus", "-1");
            bakCadreFile.set("bakexitdate", exitDate);
            bakCadreFile.set("exittype", exitType);
            bakCadreFile.set("appsituation", appsituation);
            // Every open current period of the file's person gets the exit date as its end date.
            // It then no longer equals the system max date, so queryNoClosedPeroids stops
            // returning it.
            DynamicObject[] peroids = BakCadrePeroidService.queryNoClosedPeroids(Collections.singletonList(bakCadreFile.getLong("person.id")));
            Arrays.stream(peroids).forEach(peroid -> peroid.set("enddate", exitDate));
            PEROID_HELPER.update(peroids);
            // The snapshot carries only the employee and the exit date as invaliddate.
            DynamicObject snap = SNAP_HELPER.generateEmptyDynamicObject();
            snap.set("employee", bakCadreFile.get("employee"));
            snap.set("invaliddate", exitDate);
            SNAP_HELPER.saveOne(snap);
            // Type "3" marks an exit. The note is the caller's reason and the record date is the
            // exit date.
            BakCadreRecordService.saveBakCadreRecord(bakCadreFile.getLong("person.id"), bakCadreFile.getLong("id"), "3",
                reason, exitDate);
        }
        BAKCADREFILE_HELPER.update(bakCadreFiles);
    }
}
