/*
 * Handles report approvals that were not approved. Every selected approval id is first passed to
 * the researcher domain service with the REJECT status. Researcher ids are then gathered from
 * every rserentity row. reportTaskIds records whether any approval has a research task. Only when
 * both lists are non-empty are the researchers stopped in one batch.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherStopService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * 审批不通过执行的op类
 */
public class ReportApprAuditNotPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("rserentity");
        args.getFieldKeys().add("researchtask");
        // 主动调研指定待调研人员
        args.getFieldKeys().add("rserentity.researcher");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> reportApprIds = new ArrayList<>(10);
        Arrays.stream(dataEntities).forEach(entity -> {
            // getPkValue is cast to Long, so each entity's primary key must be a long.
            reportApprIds.add((Long) entity.getPkValue());
        });

        ResearcherDomainService rds = ServiceFactory.getService(ResearcherDomainService.class);
        // 批量处理调研人员和述职评议之间的关系
        rds.updateSurveryAndApproveStatusByReportapprIds(reportApprIds, ReportAppr2ResearcherStatusEnum.REJECT);

        List<Long> reportTaskIds = new ArrayList<>(10);
        List<Long> researcherIds = Lists.newArrayListWithCapacity(10);
        for (DynamicObject dataEntity : dataEntities) {
            // 调研指定人员的调研任务ids
            DynamicObject researchTask = dataEntity.getDynamicObject("researchtask");
            if (!HRObjectUtils.isEmpty(researchTask)) {
                // reportTaskIds is used only to test whether it is empty, acting as a flag that
                // some approval has a task.
                reportTaskIds.add(researchTask.getLong("id"));
            }

            // 对于主动调研方式处理, 需要停止调研的 调研人员
            DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("rserentity");
            for (DynamicObject obj : collection) {
                DynamicObject researcher = obj.getDynamicObject("researcher");
                if (!HRObjectUtils.isEmpty(researcher)) {
                    // Researchers are gathered from all approvals, including those without a task.
                    // For example, approval A with a task and researchers 1 and 2, plus approval B
                    // without a task and researcher 3, gives [1,2,3], and all three are stopped.
                    researcherIds.add(researcher.getLong("id"));
                }
            }
        }

        // 有调研任务时批量停止调研指定人员
        if (!reportTaskIds.isEmpty() && !researcherIds.isEmpty()) {
            //调研人员相关处理
            ResearcherStopService.batchStopResearcher(researcherIds);
        }
    }
}
