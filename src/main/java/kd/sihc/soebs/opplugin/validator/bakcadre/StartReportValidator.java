/*
 * Blocks starting a report for a research task when a valid report bill already exists for it.
 * Otherwise it requires at least one soebs_researchernew row for the task with researchconclusion
 * 1.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.BillStatusEnum;

public class StartReportValidator extends AbstractValidator {

    private ReportApprDomainService reportApprDomainService = ServiceFactory.getService(ReportApprDomainService.class);

    @Override
    public void validate() {
        // Only the first entity of the batch is read, so each call checks a single task.
        ExtendedDataEntity extendedDataEntity = this.getDataEntities()[0];
        // The task id is the entity's own id; a non-null result adds the error and skips the
        // researcher query entirely.
        DynamicObject reportAppObjc = reportApprDomainService
                .checkValidReportBill(0L,extendedDataEntity.getDataEntity().getLong("id"));
        if(reportAppObjc!=null){
            String billStatus = reportAppObjc.getString("billstatus");
            this.addErrorMessage(extendedDataEntity,
                    String.format(ResManager.loadKDString("已存在有效的呈报单，不能发起呈报。",
                            "StartReportValidator_0", "sihc-soebs-opplugin",
                            new Object[0]),BillStatusEnum.getBillStatusMeaningByBillStatus(billStatus))
                    );
        }else {
            //发起呈报的前提是至少要有一条调研结论为通过的调研人员信息
            HRBaseServiceHelper researcherNewHelper = new HRBaseServiceHelper("soebs_researchernew");
            // Matches rows whose researchtask is this task and whose researchconclusion is 1; zero
            // matches produce the error, and one match is enough to pass.
            QFilter qFilter = new QFilter("researchtask", "=", extendedDataEntity.getDataEntity().getLong("id"));
            qFilter.and(new QFilter("researchconclusion", "=", "1"));
            DynamicObject[] researcherNews = researcherNewHelper.loadDynamicObjectArray(qFilter.toArray());
            if(researcherNews.length==0){
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("所有调研人员的调研结论全部为不通过，无法发起呈报。",
                                "StartReportValidator_1", "sihc-soebs-opplugin",
                                new Object[0]));
            }
        }
    }
}
