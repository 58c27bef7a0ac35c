/*
 * Runs after the bill that generates reserve-cadre files. It reads the entry rows of the first
 * data entity, where each row's id is a to-be-pooled item id with a meeting time. It writes that
 * meeting time and file status "2" back to those items. Items whose meeting time falls before the
 * end of today get reserve cadre files, and their researchers are set to survey status "C".
 * Research plans whose items and tasks have all finished are marked done. When some rows fall
 * later than today, a scheduled job is enabled.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.serviceImpl.ScheduleManagerImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.bakcadre.TobeIntoPoolFileApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ResearchPalnQueryService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @description 生成档案单据操作插件
 */
public class CreateBakFileOp extends HRCoreBaseBillOp {

    //待入库事项数据表 - 数据访问类
    private static final HRBaseServiceHelper intoPoolPersonHelper = new HRBaseServiceHelper("soebs_intopoolperson");
    //待入库事项查询服务类
    private static final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);
    //考察人员查询服务类
    private static final ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);
    //考察方案 - 数据访问类
    private static final HRBaseServiceHelper researchPlanHelper = HRBaseServiceHelper.create("soebs_researchplan");
    //考察人员域层服务类
    private static final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    //考察任务查询服务类
    private static final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
    //考察方案查询服务类
    private static final ResearchPalnQueryService researchPalnQueryService = ServiceFactory.getService(ResearchPalnQueryService.class);

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Only the first data entity's entry rows are processed.
        DynamicObjectCollection entryentity = dataEntities[0].getDynamicObjectCollection("entryentity");
        // Sets the cutoff to 23:59:59 today; milliseconds keep the current value. With this
        // cutoff, a meeting at 15:00 today is due now and a meeting tomorrow at 09:00 is not.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Maps each row id to its meeting time. If an id appears twice, the first row's time is
        // kept.
        Map<Long, Date> meetTimeById = entryentity.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"),
                dynamicObject -> dynamicObject.getDate("meettime"), (v1, v2) -> v1));
        //回写待入库事项的待生成时间与档案状态
        DynamicObject[] intopoolpersons = intoPoolPersonHelper.query("id,waitgenerationtime,filestatus", new QFilter("id", "in", meetTimeById.keySet()).toArray());
        // Each item found gets its row's meeting time as its wait-generation time and file status
        // "2", whether or not it is due today.
        for (DynamicObject intopoolperson : intopoolpersons) {
            intopoolperson.set("waitgenerationtime", meetTimeById.get(intopoolperson.getLong("id")));
            intopoolperson.set("filestatus", "2");
        }
        intoPoolPersonHelper.update(intopoolpersons);
        //获取符合条件的待入库id,并发起请求生成储备干部户籍
        List<Long> ids = entryentity.stream().filter(data -> data.getDate("meettime").compareTo(calendar.getTime()) < 0).
                map(data -> data.getLong("id")).collect(Collectors.toList());
        // Loads the full items for the due ids only. These items drive both cadre creation and the
        // status updates.
        List<DynamicObject> tobeIntoPoolList = tobeIntoPoolFileQueryService.queryAllPropertiesByIds(ids);
        // Keyed by employee. If two due items share an employee, the later one's meeting time
        // wins.
        Map<Long, Date> meetTimeByEmployee = new HashMap<>(16);
        for (DynamicObject dynamicObject : tobeIntoPoolList) {
            meetTimeByEmployee.put(dynamicObject.getLong("employee.id"), meetTimeById.get(dynamicObject.getLong("id")));
        }
        TobeIntoPoolFileApplicationService.getInstance().createBakCadreByTobeIntoPool(ids, meetTimeByEmployee);
        updateStatus(tobeIntoPoolList);
        // A row count above the due-id count means at least one row is not yet due, so the
        // schedule with this id is enabled. When every row is due, nothing is scheduled.
        if (ids.size() < entryentity.size()) {
            ScheduleManagerImpl scheduleManagerImpl = new ScheduleManagerImpl();
            scheduleManagerImpl.enableSchedule("4/6C57265DKF");
        }
    }

    /**
     * 更新相关单据状态
     *
     * @param tobeIntoPoolList 待入库事项列表
     */
    private void updateStatus(List<DynamicObject> tobeIntoPoolList) {
        // Collects the researcher of each due item and sets every one to survey status "C".
        List<Long> researcherIdList = tobeIntoPoolList.stream().map(dynamicObject -> dynamicObject.getLong("researcherid")).collect(Collectors.toList());
        DynamicObject[] researchers = researcherQueryService.queryResearchersById(researcherIdList);
        for (DynamicObject researcher : researchers) {
            researcher.set("surverystatus", "C");
        }
        // 更新数据到数据库
        researcherDomainService.updateResearchers(Arrays.asList(researchers));
        // Builds one plan id per due item, so a plan with several due items appears several times.
        List<Long> researchPlanIdList = tobeIntoPoolList.stream().map(dynamicObject -> dynamicObject.getLong("researchplan.id")).collect(Collectors.toList());
        Map<Long, List<DynamicObject>> matterListByPlanId = tobeIntoPoolFileQueryService.queryTobePoolFilesByPlanIdList(researchPlanIdList);
        // Drops a plan id when any of its items has a file status other than "1" or "3". Items
        // with statuses 1 and 3 keep the plan, while 1 and 2 drop it. A plan with no items listed
        // stays. Removal goes through the iterator so the list can shrink while it is walked.
        Iterator<Long> iterator = researchPlanIdList.iterator();
        while (iterator.hasNext()) {
            List<DynamicObject> dynamicObjects = matterListByPlanId.get(iterator.next());
            if (dynamicObjects != null && dynamicObjects.size() > 0) {
                boolean flag = true;
                for (DynamicObject dynamicObject : dynamicObjects) {
                    String fileStatus = dynamicObject.getString("filestatus");
                    if (!HRStringUtils.equals(fileStatus, "1") && !HRStringUtils.equals(fileStatus, "3")) {
                        flag = false;
                    }
                }
                if (flag == false) {
                    iterator.remove();
                }
            }
        }
        // Plans are queried only when at least one id survived the item check.
        if (researchPlanIdList.size() > 0) {
            DynamicObject[] researchPlanList = researchPalnQueryService.queryResearchPlanById(researchPlanIdList);
            Map<Long, List<DynamicObject>> taskListByPlanId = researchTaskQueryService.queryTasksByPlanIdList(researchPlanIdList);
            for (DynamicObject researchPlan : researchPlanList) {
                List<DynamicObject> planTasks = taskListByPlanId.get(researchPlan.getLong("id"));
                boolean flag = true;
                // A plan is marked only when every task has status "3" or "4". One task in any
                // other status leaves that plan's fields untouched.
                for (DynamicObject dynamicObject : planTasks) {
                    String taskstatus = dynamicObject.getString("taskstatus");
                    if (!HRStringUtils.equals(taskstatus, "3") && !HRStringUtils.equals(taskstatus, "4")) {
                        flag = false;
                    }
                }
                if (flag) {
                    researchPlan.set("filestatus", "2");
                    researchPlan.set("operatetime", new Date());
                    researchPlan.set("operator", RequestContext.get().getCurrUserId());
                    researchPlan.set("actualenddate", new Date());
                }
            }
            // The whole plan list is written back, including plans that were not marked.
            researchPlanHelper.update(researchPlanList);
        }
    }
}
