/*
 * After the transaction, writes each entity's boolean ifendstatus into the soecs_systemconfig
 * record with id 1010, as "1" for true and "0" for false, and saves that record.
 */
package kd.sihc.soebs.opplugin.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @description 系统参数配置
 */

public class CadreParamConfigOp extends HRDataBaseOp {
    /**
     * Helper bound to the soecs_systemconfig entity, for both the read and the write.
     */
    private static HRBaseServiceHelper SYSTEMCONFIG_HELPER = new HRBaseServiceHelper("soecs_systemconfig");

    /**
     * Id of the single config record that is read and updated.
     */
    private static Long SYSTEM_CONFIG_ID = 1010L;
    private static String I_FEND_STATUS = "ifendstatus";

    //修改配置参数关闭或打开 是否领导干部select字段  是：1 否：0 soecs_systemconfig
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            boolean status = dataEntity.getBoolean(I_FEND_STATUS);
            // Loads only the ifendstatus field of record 1010; if the record is missing, nothing
            // is written. With several entities, the last one's value is the one that remains.
            DynamicObject dy = SYSTEMCONFIG_HELPER.queryOne(I_FEND_STATUS, SYSTEM_CONFIG_ID);
            if (dy != null) {
                if (status) {
                    dy.set(I_FEND_STATUS, "1");
                } else {
                    dy.set(I_FEND_STATUS, "0");
                }
                SYSTEMCONFIG_HELPER.updateDataOne(dy);
            }
        }
    }
}
