/*
 * Discards report approvals and updates linked researcher statuses by whether each approval has a
 * research task. The researchtask field is loaded first. Inside the transaction, each entity's id
 * goes to one of two lists. Approvals with a task go through discardReportApprIds with DISCARD.
 * Approvals without one go through updateStatusByReportApprIdsWithStatusEnum with DISCARDBYNEW.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * 废弃操作，按是否有调研任务更新调研人员状态
 */
public class ReportApprDiscardOp extends HRDataBaseOp {

    /**
     * Obtained once per class and shared by every instance.
     */
    private static final ReportAppr2ResearcherStatusApplicationService reportAppr2ResearcherStatusApplicationService = ServiceFactory.getService(
            ReportAppr2ResearcherStatusApplicationService.class);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("researchtask");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();

        // 存放有调研ID与没有调研任务的 单据id信息
        List<Long> hasTaskIds = Lists.newArrayListWithCapacity(10);
        List<Long> noTaskIds = Lists.newArrayListWithCapacity(10);
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            DynamicObject researchtask = dataEntity.getDynamicObject("researchtask");
            // HRObjectUtils.isEmpty decides the split. For example, entity 1 with task 9 and
            // entity 2 without a task give hasTaskIds [1] and noTaskIds [2].
            if (HRObjectUtils.isEmpty(researchtask)) {
                noTaskIds.add(dataEntity.getLong("id"));
            }
            else {
                hasTaskIds.add(dataEntity.getLong("id"));
            }
        });

        // 有调研任务的单据置为废弃，无调研任务的单据置为新建后废弃
        if (!hasTaskIds.isEmpty()) {
            reportAppr2ResearcherStatusApplicationService.discardReportApprIds(hasTaskIds, ReportAppr2ResearcherStatusEnum.DISCARD);
        }
        if (!noTaskIds.isEmpty()) {
            reportAppr2ResearcherStatusApplicationService.updateStatusByReportApprIdsWithStatusEnum(noTaskIds,
                    ReportAppr2ResearcherStatusEnum.DISCARDBYNEW);
        }

    }
}
