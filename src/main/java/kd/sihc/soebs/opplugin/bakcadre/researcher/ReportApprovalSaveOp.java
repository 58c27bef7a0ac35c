/*
 * Handles the save-draft action on report approval bills. Its validator caps each bill at 1000
 * reported-person rows, and for bills linked to a research task it rejects the save when another
 * valid bill already exists for that task. Unlike the submit actions, it does not check the
 * research plan or row recommendation info. Inside the transaction it writes the bill number and
 * id onto the linked research task first, then onto every researcher listed in the rows.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 审批暂存Op
 */
public class ReportApprovalSaveOp extends HRDataBaseOp {

    /**
     * Used to mark the linked research task with this bill's number and id.
     */
    private ResearchTaskDomainService researchTaskDomainService =
            ServiceFactory.getService(ResearchTaskDomainService.class);

    /**
     * Used only by the validator to look for another valid bill on the same research task.
     */
    private ReportApprDomainService reportApprDomainService =
            ServiceFactory.getService(ReportApprDomainService.class);

    /**
     * Static, so it is shared by every instance. It writes the bill reference onto each researcher
     * in the rows.
     */
    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory.getService(ResearcherDomainService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        // The base class validators are registered before the custom one.
        super.onAddValidators(eventArgs);
        eventArgs.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] extendedDataEntities = getDataEntities();
                for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                    //最多支持引入/添加1000个呈报人员
                    DynamicObjectCollection rseEntity = extendedDataEntity.getDataEntity().getDynamicObjectCollection("rserentity");
                    // 1000 rows are allowed and 1001 are rejected; the task check below still runs
                    // for the same bill.
                    if (rseEntity.size() > 1000) {
                        addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("最多支持引入/添加1000个呈报人员。",
                                        "ReportApprovalSaveOp_1",
                                        "sihc-soebs-opplugin",
                                        new Object[0]));
                    }
                    //关联了研究任务时，校验同一研究任务只能有一张有效的呈报单
                    DynamicObject researchTaskObj = extendedDataEntity.getDataEntity().getDynamicObject("researchtask");
                    // The duplicate-bill check applies only when a research task is set.
                    if(researchTaskObj !=null) {
                        // The bill's own id is passed with the task id. A non-null result means
                        // another valid bill already holds this task.
                        DynamicObject reportAppObjc = reportApprDomainService.checkValidReportBill(extendedDataEntity.getDataEntity().getLong("id"), researchTaskObj.getLong("id"));
                        if (reportAppObjc != null) {
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("已存在有效的呈报单，不能保存。",
                                    "ReportApprovalSaveOp_0",
                                    "sihc-soebs-opplugin", new Object[0]));
                        }
                    }
                }
            }
        });

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // These updates run inside the save transaction, after the base class step.
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        //更新研究任务的是否已关联呈报与呈报单据号
        Arrays.stream(dataEntities)
                .filter(dy -> dy.getDynamicObject("researchtask") != null)
                .forEach(entity -> {
                    String billNo = entity.getString("billno");
                    // Only bills with a research task reach this call.
                    researchTaskDomainService.updateReportapprWhenSaveOrSubmit(billNo, entity.getLong("id"), entity.getLong("researchtask.id"));
                });
        //更新人员档案的呈报信息
        for (DynamicObject dataEntity : dataEntities) {
            String billNo = dataEntity.getString("billno");
            DynamicObjectCollection rserEntity = dataEntity.getDynamicObjectCollection("rserentity");
            // Every row's researcher id is collected, even when there are duplicates. An empty row
            // list gives an empty id list.
            List<Long> researcherIdList = rserEntity.stream().map(entity -> entity.getLong("researcher.id")).collect(Collectors.toList());
            RESEARCHER_DOMAINSERVICE.updateResearcherWhenSaveOrSubmit(billNo,dataEntity.getLong("id"), researcherIdList);
        }

    }

}
