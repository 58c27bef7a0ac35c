/*
 * Turns selected to-do rows into cadre files. After the common to-do validator passes, the
 * transaction hands all rows to the to-do domain service's createCadreFile. Once the transaction
 * has finished, the rows' person ids are sent as a "createCadreFile" message and then passed to
 * the file domain service's updateCadreAloneField.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description 将列表中待办数据生成台账的处理类
 */
public class CadreTodoListCreateFileOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(CadreTodoListCreateFileOp.class);

    /**
     * Resolved once per operation instance and used only after the transaction.
     */
    private final CadreFileDomainService cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // 包含校验
        e.addValidator(new CadreTodoListCommonValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Loads every to-do field, including the person reference that is read after the
        // transaction.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_cadretodolist"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        CadreTodoListDomainService cadreTodoListDomainService = ServiceFactory
            .getService(CadreTodoListDomainServiceImpl.class);
        // This runs inside the transaction, so an exception here makes the whole operation fail.
        cadreTodoListDomainService.createCadreFile(e.getDataEntities());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        LOG.info("CadreTodoListDomainServiceImpl create cadreFiles sentMQMsg start");
        // Uses person.id, not the person index id that the other to-do operations use. Duplicates
        // are kept, so two rows for one person put that id in the list twice.
        List<Long> personIds =
            Arrays.stream(e.getDataEntities()).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        CadreInfoConsumerHelper.sendMQMsg("createCadreFile", personIds);
        LOG.info("CadreTodoListDomainServiceImpl create cadreFiles sentMQMsg end");

        // Runs after the message is sent, with the same id list.
        cadreFileDomainService.updateCadreAloneField(personIds);
    }
}
