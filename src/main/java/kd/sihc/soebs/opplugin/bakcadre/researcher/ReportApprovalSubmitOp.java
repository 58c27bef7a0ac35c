/*
 * Handles the submit action on report approval bills. The validators check process info and on-way
 * researchers, cap each bill at 1000 rows, and, for bills linked to a research task, require
 * recommendation info when the task's plan enables training, recommendation or application. They
 * also reject a bill when another valid bill holds the same task. At the start of the transaction,
 * researchers are updated with the bill reference. At the end, researcher statuses move to SUBMIT,
 * and research tasks and researchers are marked with the bill number and id.
 */
package kd.sihc.soebs.opplugin.bakcadre.researcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;
import kd.sihc.soebs.common.util.ExcludeGeneratedReport;
import kd.sihc.soebs.opplugin.validator.bakcadre.ReportApprProcessInfoValidator;
import kd.sihc.soebs.opplugin.validator.bakcadre.ResearcherOnWayValidator;

/**
 * 审批提交Op
 */
public class ReportApprovalSubmitOp extends HRDataBaseOp {

    /**
     * Static and shared by all instances; at the end of the transaction it moves the bills'
     * researcher statuses to SUBMIT.
     */
    private static final ReportAppr2ResearcherStatusApplicationService reportAppr2ResearcherStatusApplicationService =
            ServiceFactory.getService(ReportAppr2ResearcherStatusApplicationService.class);

    /**
     * Marks each linked research task with the submitted bill's number and id.
     */
    private ResearchTaskDomainService researchTaskDomainService =
            ServiceFactory.getService(ResearchTaskDomainService.class);

    /**
     * Used by the validator to find another valid bill on the same research task.
     */
    private ReportApprDomainService reportApprDomainService =
            ServiceFactory.getService(ReportApprDomainService.class);

    /**
     * Static researcher service used at the end of the transaction to write the bill reference
     * onto the row researchers.
     */
    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory.getService(ResearcherDomainService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The keys added below are the fields that the validator and the transaction steps read
        // from each bill.
        super.onPreparePropertys(args);
        //获取页面必录字段的值
        args.getFieldKeys().add("rserentity");
        args.getFieldKeys().add("billno");
        args.getFieldKeys().add("rserentity.researcher");
        args.getFieldKeys().add("researchtask");
        args.getFieldKeys().add("rserentity.bakrecominfo");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The process-info and on-way validators are registered before the custom check.
        args.addValidator(new ReportApprProcessInfoValidator());
        args.addValidator(new ResearcherOnWayValidator());
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // All bills in the batch are checked together, so their research tasks are loaded
                // in a single query.
                ExtendedDataEntity[] extendedDataEntities = getDataEntities();
                //获取所有研究任务id
                List<Long> researchTaskIdList = Arrays.stream(extendedDataEntities).filter(dy -> dy.getDataEntity().getDynamicObject("researchtask") != null).map(dy -> dy.getDataEntity().getLong("researchtask.id")).collect(Collectors.toList());
                //查询研究任务单
                DynamicObject[] researchTaskList = new HRBaseServiceHelper("soebs_researchtask").query("researchplan", (new QFilter("id", "in", researchTaskIdList)).toArray());
                // The map is keyed by task id and only researchplan is loaded. If an id repeats,
                // the merge keeps the first entry instead of throwing.
                Map<Long, DynamicObject> researchTaskMap = Arrays.stream(researchTaskList).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v1));

                // The flag is reset for each bill that enters the research-plan branch.
                boolean isBreak;
                for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                    //最多支持引入/添加1000个呈报人员
                    DynamicObjectCollection rseEntity = extendedDataEntity.getDataEntity().getDynamicObjectCollection("rserentity");
                    // 1000 rows pass and 1001 rows get the message; the task checks still run for
                    // that bill.
                    if (rseEntity.size() > 1000) {
                        addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("最多支持引入/添加1000个呈报人员。",
                                        "ReportApprovalSubmitOp_2",
                                        "sihc-soebs-opplugin",
                                        new Object[0]));
                    }
                    //关联了研究任务时，校验同一研究任务只能有一张有效的呈报单
                    DynamicObject researchTaskObj = extendedDataEntity.getDataEntity().getDynamicObject("researchtask");
                    // Bills without a research task skip both the plan-based check and the
                    // duplicate check.
                    if (researchTaskObj != null) {
                        //获取该研究任务找到对应的研究计划
                        DynamicObject researchTaskDyn = researchTaskMap.get(researchTaskObj.getLong("id"));
                        DynamicObject researchPlanObj = researchTaskDyn.getDynamicObject("researchplan");
                        //研究计划勾选了培训信息、推荐信息或申请时，需校验呈报人员是否录入了推荐信息
                        if (researchPlanObj.getBoolean("baktraininfo") || researchPlanObj.getBoolean("bakrecominfo") || researchPlanObj.getBoolean("bakapply")) {
                            //呈报人员行遍历校验
                            isBreak = false;
                            // The index is 1-based for the message: the first row is read at
                            // position 0 and reported as row 1.
                            for (int index = 1; index <= rseEntity.size(); index++) {
                                String bakrecominfo = rseEntity.get(index - 1).getString("bakrecominfo");
                                // A null value does not match, so only rows whose bakrecominfo
                                // equals "0" are flagged, and each one adds a separate message.
                                if ("0".equals(bakrecominfo)) {
                                    isBreak = true;
                                    addFatalErrorMessage(extendedDataEntity,
                                            ResManager.loadKDString("“呈报人员”" + "第“%s”" + "行，请录入推荐信息。",
                                                    "ReportApprovalSubmitOp_1",
                                                    "sihc-soebs-opplugin",
                                                    index));
                                }
                            }

                            // When any row was flagged, the duplicate-bill check is skipped for
                            // this bill.
                            if (isBreak) continue;
                        }

                        // The bill's own id is passed with the task id. A non-null result means
                        // another valid bill already holds this task.
                        DynamicObject reportAppObjc = reportApprDomainService.checkValidReportBill(extendedDataEntity.getDataEntity().getLong("id"), researchTaskObj.getLong("id"));
                        if (reportAppObjc != null) {
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("已存在有效的呈报单，不能提交。",
                                    "ReportApprovalSubmitOp_0",
                                    "sihc-soebs-opplugin", new Object[0]));
                        }
                    }
                }

            }
        });
    }

    @Override
    @ExcludeGeneratedReport
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // At the start of the transaction, each bill's researchers get the bill number and the
        // primary key.
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        ResearcherDomainService domainService = ServiceFactory.getService(ResearcherDomainService.class);
        // This local variable shadows the field of the same name, and the service is obtained
        // again here.
        ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);
        Arrays.stream(dataEntities).forEach(entity -> {
            //更新人员 是否上报、上报单号
            DynamicObject[] researcherByReportApprBill = reportApprDomainService.getResearcherByReportApprBill(entity);
            // The cast requires the primary key to be a Long.
            domainService.updateResearcherByRserentityResearcherId(researcherByReportApprBill,entity.getString("billno"), (Long) entity.getPkValue());
        });

    }

    @ExcludeGeneratedReport
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // These steps run at the end of the transaction, after the researcher updates made at its
        // start.
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> reportApprIds = new ArrayList<>(10);
        // The list collects every bill's primary key. The capacity of 10 is only an initial size.
        Arrays.stream(dataEntities).forEach(entity -> reportApprIds.add((Long) entity.getPkValue()));
        //根据提交后的状态更新对应人员状态、处理勾稽关联的相关实体单据状态
        reportAppr2ResearcherStatusApplicationService.updateStatusByReportApprIdsWithStatusEnum(reportApprIds, ReportAppr2ResearcherStatusEnum.SUBMIT);
        //更新研究任务表中是否已关联呈报单、呈报单据号
        Arrays.stream(dataEntities)
                .filter(dy -> dy.getDynamicObject("researchtask") != null)
                .forEach(entity -> {
                    String billNo = entity.getString("billno");
                    // Only bills with a research task are updated here, the same way as on save.
                    researchTaskDomainService.updateReportapprWhenSaveOrSubmit(billNo, entity.getLong("id"), entity.getLong("researchtask.id"));
                });
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            String billNo = dataEntity.getString("billno");
            DynamicObjectCollection rserEntity = dataEntity.getDynamicObjectCollection("rserentity");
            // The researcher ids are taken from each row in order. A bill with no rows passes an
            // empty list.
            List<Long> researcherIdList = rserEntity.stream().map(entity -> entity.getLong("researcher.id")).collect(Collectors.toList());
            RESEARCHER_DOMAINSERVICE.updateResearcherWhenSaveOrSubmit(billNo, dataEntity.getLong("id"), researcherIdList);
        });


    }

}
