/*
 * Deletes reserve cadre files. Inside the operation transaction, it deletes the files by their ids
 * and voids the pending to-do items of each file's person. After the transaction, it deletes each
 * person's period that is not yet closed, then removes their most recently added reserve record.
 * The start dates returned by the first step are passed to the second step.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreTodoListDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @description 删除户籍 opplugin
 */
public class DeleteBakFileOp extends HRDataBaseOp {
    /**
     * Loads the person reference and status fields. The person reference is needed for both the
     * person index id and the person id used below.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("person");
        args.getFieldKeys().add("businessstatus");
        args.getFieldKeys().add("initdatasource");
        args.getFieldKeys().add("boid");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        // 1.删除储备干部户籍
        DynamicObject[] dynamicObjects = event.getDataEntities();
        // Collects one file id per selected entity, in selection order, for the deletion service.
        List<Long> bakcadreIds = new ArrayList<>(dynamicObjects.length);
        Arrays.asList(dynamicObjects).forEach(dynamicObject -> bakcadreIds.add(dynamicObject.getLong("id")));
        BakCadreApplicationService.deleteBakFile(bakcadreIds);
        // 2.作废待办事项
        BakCadreTodoListDomainService bakCadreTodoListDomainService = ServiceFactory.getService(BakCadreTodoListDomainService.class);
        // To-do items are voided by person index id, not by file id.
        bakCadreTodoListDomainService.invalidTodo(Arrays.stream(dynamicObjects).map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toList()));
    }


    /**
     * Runs after the transaction, once the file deletion has been saved.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs event) {
        DynamicObject[] entities = event.getDataEntities();
        List<Long> personIds = new ArrayList<>(entities.length);
        // The start dates returned by deleteNoClosedPeroid go unchanged to
        // deleteLastestAddBakRecord, so the period deletion must run first.
        Arrays.asList(entities).forEach(entity -> personIds.add(entity.getLong("person.id")));
        // 1.删除未关闭的时间段
        Map<Long, Date> startDates = BakCadrePeroidService.deleteNoClosedPeroid(personIds);
        // 2.删除最新新增的一条储备记录
        BakCadreRecordService.deleteLastestAddBakRecord(personIds, startDates);
    }
}
