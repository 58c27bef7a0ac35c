/*
 * Marks selected to-do rows as ignored. Only the status, handler, handle time and ignore reason
 * fields are added to what the base class loads. The common to-do validator and a second
 * validator, which requires an ignore reason, screen each row. Inside the transaction, the JSON
 * option "ignoreinfo" is parsed into an untyped map and passed with the rows to the to-do domain
 * service's ignoreTodo.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description 忽略列表中待办数据的处理类
 */
public class CadreTodoListIgnoreOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These four fields are requested so that the validator and ignoreTodo can read them from
        // each row.
        e.getFieldKeys().add("operatestatus");
        e.getFieldKeys().add("handler");
        e.getFieldKeys().add("handletime");
        e.getFieldKeys().add("ignorereason");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        //包含校验
        e.addValidator(new CadreTodoListCommonValidator());

        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();

                    // Both a missing value and an empty localized string are rejected. The error
                    // is added per row, so every row lacking a reason is reported, not just the
                    // first.
                    ILocaleString ignorereason = dataEntity.getLocaleString("ignorereason");

                    if (ignorereason == null || ignorereason.isEmpty()) {

                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写“忽略原因”。", "CadreTodoListIgnoreOp_0", "sihc-soebs-opplugin"));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        OperateOption option = this.getOption();
        // The untyped map parsed from this text goes to ignoreTodo unchanged, so that service
        // defines which keys it reads.
        String ignoreInfo = option.getVariableValue("ignoreinfo");
        @SuppressWarnings("rawtypes")
        Map map = JSON.parseObject(ignoreInfo, Map.class);

        CadreTodoListDomainService cadreTodoListDomainService = ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);
        cadreTodoListDomainService.ignoreTodo(e.getDataEntities(), map);
    }
}
