/*
 * Looks up employees' current primary positions through one shared helper on hrpi_empposorgrel.
 * Callers obtain the instance from ServiceFactory.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * 人员任职外部服务
 */
public class SihcEmpPosOrgRelService {

    private static final HRBaseServiceHelper EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    public static SihcEmpPosOrgRelService getInstance() {
        return ServiceFactory.getService(SihcEmpPosOrgRelService.class);
    }

    /** 人员当前的主任职 */
    public DynamicObject[] queryMainPosByEmployees(List<Long> employeeIds) {
        // Loads only the employee and depemp fields. A row must match all four filters: a listed
        // employee, isprimary "1", and the current-version and in-effect filters. An employee
        // without such a row is missing from the array.
        return EMPPOSORGREL_HELPER.query("employee,depemp", new QFilter[] {new QFilter("employee", "in", employeeIds),
            new QFilter("isprimary", "=", "1"), SIHCGeneralHisQFilters.CURRENTVERSION, SIHCGeneralHisQFilters.EFFECTED});
    }
}
