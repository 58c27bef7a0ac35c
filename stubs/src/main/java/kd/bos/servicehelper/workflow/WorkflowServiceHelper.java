// Stand-in of the platform's workflow service: a bill's process is a record of wf_process whose entitynumber is the bill's entity.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    /** The process configured for the bill's entity, or null when there is none. */
    public static WFProcess getProcessInfo(DynamicObject bill, String operation) {
        DynamicObject process = HRBaseServiceHelper.create("wf_process")
            .queryOne("id", new QFilter("entitynumber", "=", bill.getDataEntityType().getName()).toArray());
        return process == null ? null : new WFProcess();
    }

    /** Aborts the running process instances of the business key: records of wf_processinstance (businesskey, state) go from "running" to "aborted". */
    public static void abortProcess(String businessKey) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wf_processinstance");
        DynamicObject[] instances = helper.query("id,businesskey,state",
            new QFilter("businesskey", "=", businessKey).and(new QFilter("state", "=", "running")).toArray());
        for (DynamicObject instance : instances) {
            instance.set("state", "aborted");
        }
        helper.save(instances);
    }
}
