/*
 * Quits the cadre files behind selected to-do rows. Inside the transaction it finds each row's
 * current cadre file by person index id. It then builds per-file quit details from operation
 * options named by that id, and passes the cadre files, not the to-do rows, with those details to
 * the application service's quitCadreFile.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description 将列表中待办数据调整为离退休数据的处理类
 */
public class CadreTodoListQuitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_cadretodolist"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        //包含校验
        e.addValidator(new CadreTodoListCommonValidator());
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        OperateOption option = this.getOption();

        // Person index ids of the to-do rows. Only current-version cadre files for these persons
        // are loaded, with all their fields.
        List<Long> pidList = Arrays.stream(e.getDataEntities()).map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toList());

        DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile").loadDynamicObjectArray(new QFilter[]{
                new QFilter("person.personindexid", "in", pidList),
                new QFilter("iscurrentversion", "=", Character.valueOf('1'))
        });

        // Keyed by cadre file id. If there is an option named after a file's person index id, its
        // JSON object is copied in. Example: person 88 with option "88" set to {"a":1} gives that
        // person's file the map {a=1}. A person with no such option gets an empty map.
        Map<Long, Map<String, Object>> quitInfoMap = Arrays.stream(cadreFileDOArr).collect(Collectors.toMap(cadreFileDO -> cadreFileDO.getLong("id"), cadreFileDO -> {
            // The 3 is only a capacity hint; more entries still fit.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
            if (option.containsVariable(cadreFileDO.getString("person.personindexid"))) {
                String val = option.getVariableValue(cadreFileDO.getString("person.personindexid"));
                JSONObject jsonObject = JSONObject.parseObject(val);
                map.putAll(jsonObject);
            }
            return map;
        }, (v1, v2) -> v1));

        CadreFileApplicationService fileApplicationService = ServiceFactory.getService(CadreFileApplicationService.class);

        // Only the files found are passed, so a to-do row whose person has no current file gets no
        // quit details here.
        fileApplicationService.quitCadreFile(cadreFileDOArr, quitInfoMap);
    }
}
