/*
 * Writes and deletes reserve-cadre log records on soebs_bakcadrerecord. BakCadreFileService calls
 * saveBakCadreRecord with type "1" when it adds a file and type "3" when it removes one.
 * deleteLastestAddBakRecord takes person-to-start-date maps, such as the one
 * BakCadrePeroidService.deleteNoClosedPeroid returns, and removes one add record per person.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 后备干部档案记录（日志）：类型 1 新增，2 有效期变更，3 退出
 */
public class BakCadreRecordService {

    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("soebs_bakcadrerecord");

    /**
     * 记录一条后备干部档案日志
     */
    public static void saveBakCadreRecord(long personId, long bakCadreId, String recordType, String note, Date recordDate) {
        DynamicObject record = RECORD_HELPER.generateEmptyDynamicObject();
        record.set("person", personId);
        record.set("bakcadrefile", bakCadreId);
        record.set("recordtype", recordType);
        record.set("note", note);
        record.set("recorddate", recordDate);
        RECORD_HELPER.saveOne(record);
    }

    /**
     * 删除每个人员自时间段开始日期起最新的一条新增记录
     */
    public static void deleteLastestAddBakRecord(List<Long> personIds, Map<Long, Date> startDates) {
        for (Long personId : personIds) {
            Date startDate = startDates.get(personId);
            // Persons with no start date in the map are skipped and keep all their records.
            if (startDate == null) {
                continue;
            }
            // Only add records (type "1") dated on or after the period start date are candidates.
            DynamicObject[] records = RECORD_HELPER.query("id,recorddate", new QFilter[] {
                new QFilter("person", "=", personId), new QFilter("recordtype", "=", "1"),
                new QFilter("recorddate", ">=", startDate)});
            // Picks the latest recorddate, and the higher id on a tie, then deletes only that
            // record. For example, two records on the same date with ids 10 and 12 lead to 12
            // being deleted. No candidate means no delete.
            Arrays.stream(records).max(Comparator.comparing((DynamicObject record) -> record.getDate("recorddate"))
                    .thenComparing(record -> record.getLong("id")))
                .ifPresent(record -> RECORD_HELPER.deleteByFilter(new QFilter("id", "=", record.getLong("id")).toArray()));
        }
    }
}
