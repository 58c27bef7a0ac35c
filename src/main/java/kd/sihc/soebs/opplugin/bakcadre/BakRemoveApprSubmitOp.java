/*
 * Handles submitting a reserve-cadre removal approval bill. A validator first checks the bill's
 * process information. Then, inside the operation transaction, each bill's header headcount
 * occupation is cleared. Every reserve cadre in its entry rows is also linked to the bill by the
 * bill's id and number, so the clearing and the linking commit or roll back with the submit.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.opplugin.validator.bakcadre.BakRemoveApprProcessInfoValidator;

/**
 * @description 离任审批提交
 */
public class BakRemoveApprSubmitOp extends HRDataBaseOp {
    /**
     * Uses the same field set as the effect operation, so the entry rows arrive with their
     * "bakcadre" reference loaded for the id lookup below.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("entryentity");
        args.getFieldKeys().add("billno");
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("exittype");
        args.getFieldKeys().add("bakexitdate");
        args.getFieldKeys().add("reason");
        args.getFieldKeys().add("appsituation");
        args.getFieldKeys().add("bakcadre");
    }

    /**
     * Validators run before the transaction, so a bill rejected here never reaches
     * beginOperationTransaction.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 离任流程提交时的流程信息校验
        args.addValidator(new BakRemoveApprProcessInfoValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        Arrays.stream(dataEntities).forEach(bakRemoveAppr -> {
            //处理单据头的占编情况
            RemoveBakCadreFileService.emptyBakCadreWhenSaveOrSubmit(bakRemoveAppr.getLong("id"));
            //将单据体中的储备干部关联到本单据
            DynamicObjectCollection entryentity = bakRemoveAppr.getDynamicObjectCollection("entryentity");
            // Builds one id per entry row, in row order. Duplicates are kept, and a bill with no
            // rows passes an empty list to the update.
            List<Long> bakCadreIds = entryentity.stream()
                    .map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
                    .collect(Collectors.toList());
            RemoveBakCadreFileService.updateBakCadreWhenSaveOrSubmit(bakCadreIds,
                    bakRemoveAppr.getLong("id"), bakRemoveAppr.getString("billno"));
        });
    }
}
