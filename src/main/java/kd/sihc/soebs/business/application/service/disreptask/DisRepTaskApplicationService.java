/*
 * Moves distribution-and-fill solutions and their tasks through status codes. Publishing turns
 * each solution's fill targets into tasks. Finishing or cancelling closes a solution together with
 * its tasks that are not reported. Single tasks can be reported, sent back, or have their workflow
 * aborted. Every public method first checks through allIn that all records are in an allowed
 * status; one record outside it rejects the whole batch. Records are changed in memory and then
 * saved in one batch per helper.
 */
package kd.sihc.soebs.business.application.service.disreptask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 分发填报应用服务：方案的发布、办结、取消，任务的上报、打回、中止流程。
 * 方案或任务的状态不允许该步骤时返回 null，且不做任何修改。
 */
public class DisRepTaskApplicationService {

    private static final HRBaseServiceHelper SOLUTION_HELPER = new HRBaseServiceHelper("soebs_disrepsolution");

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_disreptask");

    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("soebs_disreprecord");

    /** 方案状态 solutionstatus：未发布、已发布 */
    private static final String UNPUBLISHED = "0";
    private static final String PUBLISHED = "1";
    /** 任务状态 taskstatus：待填报、已上报、已打回 */
    private static final String TO_FILL = "0";
    private static final String REPORTED = "1";
    /**
     * The codes 2 and 3 below apply to both solutions and tasks, so closeSolutions writes one
     * value into both status fields.
     */
    private static final String REPULSED = "4";
    /** 方案与任务共用：已办结、已取消 */
    private static final String FINISHED = "2";
    private static final String STOPPED = "3";

    /**
     * 发布未发布的方案：每个填报对象（reportfillentity.target）生成一个待填报任务
     */
    public List<DynamicObject> publishSolution(DynamicObject[] solutions) {
        // An empty array passes, because allMatch is true on an empty stream; it saves nothing and
        // returns an empty list.
        if (!allIn(solutions, "solutionstatus", UNPUBLISHED)) {
            return null;
        }
        List<DynamicObject> tasks = new ArrayList<>();
        for (DynamicObject solution : solutions) {
            // One task per reportfillentity row: a solution with three rows yields three tasks.
            for (DynamicObject target : solution.getDynamicObjectCollection("reportfillentity")) {
                DynamicObject task = TASK_HELPER.generateEmptyDynamicObject();
                // The task refers to the solution by the solution's id value.
                task.set("solution", solution.getLong("id"));
                task.set("target", target.get("target"));
                task.set("taskstatus", TO_FILL);
                tasks.add(task);
            }
            solution.set("solutionstatus", PUBLISHED);
        }
        // Solutions are saved before their new tasks.
        SOLUTION_HELPER.save(solutions);
        TASK_HELPER.save(tasks.toArray(new DynamicObject[0]));
        return tasks;
    }

    /**
     * 办结已发布的方案及其未上报的任务
     */
    public List<DynamicObject> finishSolutions(DynamicObject[] solutions, String reason) {
        return closeSolutions(solutions, reason, FINISHED);
    }

    /**
     * 取消已发布的方案及其未上报的任务
     */
    public List<DynamicObject> stopSolutions(DynamicObject[] solutions, String reason) {
        return closeSolutions(solutions, reason, STOPPED);
    }

    /**
     * 上报待填报或已打回的任务，记录上报人与上报时间
     */
    public List<DynamicObject> reportTask(DynamicObject[] tasks) {
        if (!allIn(tasks, "taskstatus", TO_FILL, REPULSED)) {
            return null;
        }
        // One Date for the whole batch, so every task reported together shares the same report
        // time.
        Date now = new Date();
        for (DynamicObject task : tasks) {
            task.set("taskstatus", REPORTED);
            task.set("reporter", UserServiceHelper.getCurrentUserId());
            task.set("reporttime", now);
        }
        TASK_HELPER.save(tasks);
        return Arrays.asList(tasks);
    }

    /**
     * 打回已上报的任务，每个任务生成一条带退回原因的记录
     */
    public List<DynamicObject> repulseTask(DynamicObject[] tasks, String reason) {
        if (!allIn(tasks, "taskstatus", REPORTED)) {
            return null;
        }
        // Example: two tasks sent back with reason r give two records, one per task id, both with
        // reason r.
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject task : tasks) {
            task.set("taskstatus", REPULSED);
            DynamicObject record = RECORD_HELPER.generateEmptyDynamicObject();
            record.set("task", task.getLong("id"));
            record.set("reason", reason);
            records.add(record);
        }
        TASK_HELPER.save(tasks);
        RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
        return records;
    }

    /**
     * 中止已上报任务的运行中流程，任务回到待填报
     */
    public List<DynamicObject> stopTaskWorkFlow(DynamicObject[] tasks) {
        if (!allIn(tasks, "taskstatus", REPORTED)) {
            return null;
        }
        for (DynamicObject task : tasks) {
            // The task id, as text, names the process to abort. Each abort happens before the
            // status goes back to 0.
            WorkflowServiceHelper.abortProcess(task.getString("id"));
            task.set("taskstatus", TO_FILL);
        }
        TASK_HELPER.save(tasks);
        return Arrays.asList(tasks);
    }

    private List<DynamicObject> closeSolutions(DynamicObject[] solutions, String reason, String status) {
        if (!allIn(solutions, "solutionstatus", PUBLISHED)) {
            return null;
        }
        List<Long> solutionIds = Arrays.stream(solutions).map(solution -> solution.getLong("id")).collect(Collectors.toList());
        // Only tasks in 0 or 4 are closed; reported tasks keep status 1. Example: a solution with
        // tasks in 0, 1 and 4 closes two tasks and returns those two.
        DynamicObject[] tasks = TASK_HELPER.query(new QFilter("solution", QCP.in, solutionIds)
            .and(new QFilter("taskstatus", QCP.in, Arrays.asList(TO_FILL, REPULSED))).toArray());
        for (DynamicObject solution : solutions) {
            solution.set("solutionstatus", status);
            solution.set("reason", reason);
        }
        for (DynamicObject task : tasks) {
            task.set("taskstatus", status);
            task.set("reason", reason);
        }
        SOLUTION_HELPER.save(solutions);
        TASK_HELPER.save(tasks);
        // Returns the tasks that were closed, not the solutions.
        return Arrays.asList(tasks);
    }

    // 所有记录的状态都在给定状态之中
    private boolean allIn(DynamicObject[] records, String statusField, String... statuses) {
        List<String> allowed = Arrays.asList(statuses);
        // A null or unknown status never matches, so such a record also rejects the batch.
        return Arrays.stream(records).allMatch(record -> allowed.contains(record.getString(statusField)));
    }
}
