/*
 * Moves the cadre files behind selected to-do rows to a new managing organization. The validator
 * checks each row twice. First, the organization recorded on the to-do must still match the one on
 * that person's current cadre file. Second, the new organization, read from the JSON option
 * "CadreFileInfo" by getNewManageOrg, must differ from the recorded one. Inside the transaction,
 * the to-do domain service's transmitCadreFile receives the rows and the map, which is parsed
 * again.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.common.util.PropUtils;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description 将列表中待办数据转出台账的处理类
 */
public class CadreTodoListDoTransmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // 包含校验
        e.addValidator(new CadreTodoListCommonValidator());

        // 干部是否可管理、以及新、旧所属组织相同
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // These ids feed one batched query of current-version cadre files, giving a map
                // from person index id to current organization. The to-do rows are mapped the same
                // way. In both maps a duplicate person keeps the first value, and a person with no
                // current file has no entry.
                List<Long> pIdList = Arrays.stream(getDataEntities())
                    .map(extendedDataEntity -> extendedDataEntity.getDataEntity().getLong("person.personindexid"))
                    .collect(Collectors.toList());

                // 当前管理组织信息
                Map<Long, Long> cadreFileManageOrgId = Arrays.stream(HRBaseServiceHelper
                    .create("soebs_cadrefile")
                    .queryOriginalArray(
                        "id,manageorg,person.personindexid",
                        new QFilter[] {
                            new QFilter("person.personindexid", "in", pIdList),
                            new QFilter("iscurrentversion", "=", Character.valueOf('1'))
                        }))
                    .collect(
                        Collectors.toMap(
                            dy -> dy.getLong("person.personindexid"),
                            dy -> dy.getLong("manageorg"),
                            (v1, v2) -> v1));
                // 新的管理组织信息
                Map<Long, Long> newManageOrg = getNewManageOrg(getOption());
                // 待办处理前的信息
                Map<Long, Long> oldManageOrg = Arrays.stream(getDataEntities())
                    .map(ExtendedDataEntity::getDataEntity)
                    .collect(
                        Collectors.toMap(
                            dy -> dy.getLong("person.personindexid"),
                            dy -> dy.getLong(PropUtils.getIdDot("manageorg")),
                            (v1, v2) -> v1));

                for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {

                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    // Every lookup below uses this id, the key shared by all three maps.
                    long pid = dataEntity.getLong("person.personindexid");

                    // 校验当前管理组织信息是否与页面的一致
                    if (!Objects.equals(cadreFileManageOrgId.get(pid), oldManageOrg.get(pid))) {
                        // Example: a file at organization 7 with a to-do recording 7 passes, while
                        // a file now at 8 gets this error because the to-do is out of date. A
                        // person with no current file compares null with the recorded id and also
                        // fails.
                        addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileTransmitOp_1", "sihc-soebs-opplugin"));
                    }

                    // Example: a recorded organization of 7 with a new organization of 9 passes,
                    // while a new organization of 7 is rejected as no change.
                    if (Objects.equals(oldManageOrg.get(pid), newManageOrg.get(pid))) {
                        addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("干部管理权组织无变更。", "CadreFileTransmitOp_0", "sihc-soebs-opplugin"));
                    }
                }
            }
        });
    }

    /**
     * Parses like CadreFileTransmitOp but reads the option "CadreFileInfo". Blank or missing text
     * gives an empty map. Otherwise keys and values become Long through String.valueOf and
     * Long.parseLong, and a non-numeric entry throws NumberFormatException.
     */
    private Map<Long, Long> getNewManageOrg(OperateOption option) {
        String newManageOrg = option.getVariableValue("CadreFileInfo");
        if (HRStringUtils.isEmpty(newManageOrg)) {
            return Collections.emptyMap();
        }
        Map<?, ?> map = JSON.parseObject(newManageOrg, Map.class);

        Map<Long, Long> convertMap = Maps.newHashMapWithExpectedSize(map.size());
        map.forEach((key, value) -> convertMap.put(Long.parseLong(String.valueOf(key)), Long.parseLong(String.valueOf(value))));

        return convertMap;
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Loads all to-do fields, including the person index id and organization that the
        // validator reads.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_cadretodolist"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        CadreTodoListDomainService cadreTodoListDomainService =
            ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);
        // The map reaches the service keyed by person index id, the same key the validator used.
        cadreTodoListDomainService.transmitCadreFile(e.getDataEntities(), getNewManageOrg(this.getOption()));
    }
}
