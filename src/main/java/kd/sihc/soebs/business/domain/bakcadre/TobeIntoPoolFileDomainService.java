/*
 * Writes the values entered on a form back onto the stored into-pool record that shares the form's
 * primary key, field by field, and updates that record.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 待入池事项
 */
public class TobeIntoPoolFileDomainService {

    private static final HRBaseServiceHelper INTOPOOL_HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    /**
     * 表单录入的各字段写回待入池事项
     */
    public void updateTobeIntoPoolInfo(DynamicObject info) {
        DynamicObject intoPoolPerson = INTOPOOL_HELPER.loadSingle(info.getPkValue());
        // Every property of the form's entity type is copied under the same name, so the form's
        // fields are expected to match the stored record's fields.
        info.getDataEntityType().getProperties().keySet().forEach(field -> intoPoolPerson.set(field, info.get(field)));
        INTOPOOL_HELPER.updateOne(intoPoolPerson);
    }
}
