/*
 * Cleans up researcher data when report approvals are deleted. Inside the transaction, each
 * rserentity row is split by whether its researcher has a research task. Researchers without a
 * task are deleted as temporary researchers. Researchers with a task have their task and latest
 * research info cleared, and their tasks' approval links are reset. After the transaction,
 * attachments of the task-linked researchers are removed, using ids kept in an instance field
 * between the two steps.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class ReportApprDeleteOp extends HRDataBaseOp {
    /**
     * Filled in beginOperationTransaction and read in afterExecuteOperationTransaction, so both
     * must run on the same instance in that order. Nothing in this class clears it.
     */
    private List<Object> taskResearcherIds = new ArrayList<>(10);
    private ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(
        ResearchTaskDomainService.class);
    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(
        ReportApprDomainService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);
        args.getFieldKeys().add("rserentity");
        args.getFieldKeys().add("billno");
        args.getFieldKeys().add("rserentity.researcher");
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("reportorg");
        args.getFieldKeys().add("org");
        args.getFieldKeys().add("manageorg");
        args.getFieldKeys().add("idensubject");
        args.getFieldKeys().add("repdate");
        args.getFieldKeys().add("reportdesc");
        args.getFieldKeys().add("researcher.researchtask");
        args.getFieldKeys().add("researcher");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> noTaskResearcherIds = new ArrayList<>(10);
        List<Long> researchTaskIds = new ArrayList<>(10);
        Arrays.stream(dataEntities).forEach(entity -> {
            DynamicObjectCollection rseEntityList = entity.getDynamicObjectCollection("rserentity");
            rseEntityList.forEach(rseEntity -> {
                // The code treats a task id of 0 as a researcher created by active research with
                // no research task.
                long researchTaskId = rseEntity.getLong("researcher.researchtask.id");
                //主动调研生成的情况
                if(0L == researchTaskId){
                    // For example, rows with researcher 7 (task 0) and researcher 8 (task 20) give
                    // noTaskResearcherIds [7], researchTaskIds [20] and taskResearcherIds [8].
                    noTaskResearcherIds.add(rseEntity.getLong("researcher.id"));
                }else {//调研任务生成的情况
                    // A task id is added once per row, so it repeats when several rows share a
                    // task.
                    researchTaskIds.add(researchTaskId);
                    taskResearcherIds.add(rseEntity.getLong("researcher.id"));
                }
            });
        });
        //主动调研生成的情况
        if(noTaskResearcherIds.size() >0){
            ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
            researcherDomainService.deleteTempResearchers(noTaskResearcherIds);
        }

        // researchTaskIds is filled alongside taskResearcherIds, so it is non-empty whenever this
        // branch runs.
        if(taskResearcherIds.size() >0) {//调研任务生成的情况
            ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
            //清空调研人员的调研任务, 最新调研 信息
            researcherDomainService.clearTaskResearcherInfo(taskResearcherIds);
            //重置调研任务关联的述职评议单据信息
            researchTaskDomainService.batchUpdateReportapprWhenSaveOrSubmit("", 0L, researchTaskIds);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        //删除调研任务生成的调研人员对应的附件信息
        if(taskResearcherIds.size()>0) {
            // The ids gathered during the transaction select which soebs_researchernew attachments
            // are removed.
            reportApprDomainService.batchRemoveAttach("soebs_researchernew", taskResearcherIds);
        }
    }
}
