/*
 * Stores cadre probation bills through one shared helper bound to the probation bill entity,
 * passing the whole array to a single save.
 */
package kd.sihc.soebs.business.domain.probation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 干部试用期单据服务
 */
public class CadreProbationBillServiceImpl {

    private static final HRBaseServiceHelper PROBATION_BILL_HELPER = new HRBaseServiceHelper("soebs_cadreprobationbill");

    /**
     * 保存试用期单据
     */
    public void save(DynamicObject[] bills) {
        PROBATION_BILL_HELPER.save(bills);
    }
}
