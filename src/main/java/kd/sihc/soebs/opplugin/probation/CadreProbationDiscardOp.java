/*
 * Marks cadre probation bills as discarded. It asks the framework to load the business status and
 * regularisation result fields and registers the discard validator. Inside the operation
 * transaction it overwrites each bill's business status with the discarded code, then saves the
 * whole batch through the probation bill service.
 */
package kd.sihc.soebs.opplugin.probation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ProbationBusinessStatusEnum;
import kd.sihc.soebs.opplugin.validator.probation.CadreProbationDiscardValidator;

/**
 * @description:干部试用期单据废弃操作
 */
public class CadreProbationDiscardOp extends HRCoreBaseBillOp {

    private static final CadreProbationBillServiceImpl cadreProbationBillDomainService = ServiceFactory.getService(CadreProbationBillServiceImpl.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        // Field keys added here are loaded onto the bills that reach beginOperationTransaction,
        // where bussinessstatus is overwritten.
        evt.getFieldKeys().add("bussinessstatus");
        evt.getFieldKeys().add("regluarresult");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new CadreProbationDiscardValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] needUpdateData = evt.getDataEntities();
        for (DynamicObject needUpdateDatum : needUpdateData) {
            needUpdateDatum.set("bussinessstatus", ProbationBusinessStatusEnum.DISCARDED.getCode());
        }
        // A single save call covers the whole array, so every bill's new status is written
        // together after the loop.
        cadreProbationBillDomainService.save(needUpdateData);
    }

}
