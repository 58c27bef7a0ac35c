/*
 * Moves cadre files to a new managing organization. The caller puts a JSON map from person index
 * id to new organization id in the option "newManageOrg". getNewManageOrg parses it twice: first
 * for a validator that rejects rows whose organization would not change, and then inside the
 * transaction, where the domain service's transmitCadreFile receives the rows and the parsed map.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileConstants;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.common.util.PropUtils;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreFileTransmitValidator;

/**
 * @Description 台账异动转出操作
 */
public class CadreFileTransmitOp extends HRDataBaseOp implements CadreFileConstants {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // All cadre file fields are loaded because both the validator and the domain service read
        // the rows.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_cadrefile"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        //转出包含校验
        e.addValidator(new CadreFileTransmitValidator());
        //校验新、旧所属组织相同
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                OperateOption option = getOption();

                Map<Long, Long> newManageOrgMap = getNewManageOrg(option);

                for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();

                    long oldManageOrgId = dataEntity.getLong(PropUtils.getIdDot("manageorg"));
                    // The new-org map is keyed by person index id, not by file id. A row whose
                    // person has no entry gets no new org, so its org does not change either.
                    Long newManageOrgId = newManageOrgMap.get(dataEntity.getLong("person.personindexid"));

                    // Example with the map {501: 9}: a row for person 501 whose organization is 7
                    // passes, while a row whose organization is already 9 is rejected as
                    // unchanged.
                    if (newManageOrgId == null || oldManageOrgId == newManageOrgId) {
                        this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("干部管理权组织无变更。","CadreFileTransmitOp_0","sihc-soebs-opplugin"));
                    }
                }
            }
        });
    }


    /**
     * Returns an empty map when the option is missing or blank. Otherwise each key and value goes
     * through String.valueOf and then Long.parseLong, so "501" and 501 both become 501L, and an
     * entry that is not a whole number throws NumberFormatException.
     */
    private Map<Long, Long> getNewManageOrg(OperateOption option) {
        String newManageOrg = option.getVariableValue("newManageOrg");
        if (HRStringUtils.isEmpty(newManageOrg)) {
            return Collections.emptyMap();
        }
        Map<?, ?> map = JSON.parseObject(newManageOrg, Map.class);

        Map<Long, Long> convertMap = Maps.newHashMapWithExpectedSize(map.size());
        map.forEach((key, value) -> convertMap.put(Long.parseLong(String.valueOf(key)), Long.parseLong(String.valueOf(value))));

        return convertMap;
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        CadreFileDomainService cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);
        // The option is parsed again here rather than reusing the validator's map. Both calls read
        // the same option text, so they yield equal maps.
        cadreFileDomainService.transmitCadreFile(e.getDataEntities(), getNewManageOrg(this.getOption()));
    }
}
