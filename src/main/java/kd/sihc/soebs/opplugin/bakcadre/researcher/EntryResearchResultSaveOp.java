/*
 * Saves a research result and records who last touched its research task. operator and operatetime
 * are added to the loaded fields. In the transaction, the first data entity goes to
 * saveResearchResult. The task it refers to through researchtask_id is then queried, stamped with
 * the current user and time, and updated.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class EntryResearchResultSaveOp extends HRDataBaseOp {

    private static final ResearcherDomainService RESEARCHER_DOMAIN_SERVICE = ServiceFactory.getService(
        ResearcherDomainService.class);

    private static final ResearchTaskQueryService RESEARCH_TASK_QUERY_SERVICE = ServiceFactory.getService(
        ResearchTaskQueryService.class);

    private static final HRBaseServiceHelper RESEARCHTASK = new HRBaseServiceHelper("soebs_researchtask");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("operator");
        e.getFieldKeys().add("operatetime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();
        // Only the first entity is processed, and the result is saved before the task is stamped,
        // both inside the operation transaction.
        RESEARCHER_DOMAIN_SERVICE.saveResearchResult(dataEntities[0]);

        // 后台更新调研任务最近操作人,最近操作时间
        DynamicObject taskInfo = RESEARCH_TASK_QUERY_SERVICE.queryResearchTask(dataEntities[0].getLong("researchtask_id"));
        taskInfo.set("operator", UserServiceHelper.getCurrentUserId());
        taskInfo.set("operatetime", new Date());
        // The single task is wrapped in an array because update takes an array of objects.
        RESEARCHTASK.update(new DynamicObject[]{taskInfo});
    }
}
