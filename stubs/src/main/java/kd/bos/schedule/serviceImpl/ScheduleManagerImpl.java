// Stand-in of the platform's schedule manager: a schedule is a record of sch_schedule, found by its number.
package kd.bos.schedule.serviceImpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ScheduleManagerImpl {

    private static final HRBaseServiceHelper SCHEDULE_HELPER = new HRBaseServiceHelper("sch_schedule");

    /** Marks the schedule enabled; the platform knows every schedule, so one not yet stored is added. */
    public void enableSchedule(String scheduleNumber) {
        DynamicObject schedule = SCHEDULE_HELPER.queryOne("id,number,enable",
            new QFilter("number", "=", scheduleNumber).toArray());
        if (schedule == null) {
            schedule = SCHEDULE_HELPER.generateEmptyDynamicObject();
            schedule.set("number", scheduleNumber);
        }
        schedule.set("enable", "1");
        SCHEDULE_HELPER.saveOne(schedule);
    }
}
