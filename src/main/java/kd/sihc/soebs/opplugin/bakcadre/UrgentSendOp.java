/*
 * Records an urgent reminder on a research plan and its tasks. The plan id comes from the first
 * entity's planid, and the task ids come from its entry rows' taskid. Each loaded task, and then
 * the plan, gets urgenttime set to the current time and is written back.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class UrgentSendOp extends HRDataBaseOp {

    private static final HRBaseServiceHelper researchPlanHelper = new HRBaseServiceHelper("soebs_researchplan");

    private static final HRBaseServiceHelper researchtaskHelper = new HRBaseServiceHelper("soebs_researchtask");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject dynamicObject = researchPlanHelper.queryOne("id,urgenttime",
            e.getDataEntities()[0].getLong("planid"));
        DynamicObjectCollection entryentity = e.getDataEntities()[0].getDynamicObjectCollection("entryentity");

        List<Long> ids = entryentity.stream().map(dynamic -> dynamic.getLong("taskid")).collect(
            Collectors.toList());

        // Ids that match no task are simply missing from the array, so only existing tasks are
        // stamped.
        DynamicObject[] dynamicObjects = researchtaskHelper.loadDynamicObjectArray(
            new QFilter("id", "in", ids).toArray());

        for (DynamicObject object : dynamicObjects) {
            // Each new Date() takes its own timestamp, so tasks and the plan may differ by a few
            // milliseconds.
            object.set("urgenttime", new Date());
        }
        researchtaskHelper.update(dynamicObjects);

        // The plan was loaded with only id and urgenttime, and its timestamp is set after the
        // tasks have been updated.
        dynamicObject.set("urgenttime", new Date());
        researchPlanHelper.updateOne(dynamicObject);
    }
}
