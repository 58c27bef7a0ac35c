/*
 * Loads one employee from soebs_employee and copies every property of its entity type into a map
 * keyed by property name. If no such employee exists, the map is empty.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 人员信息：企业人（入职日期 startdate、人员 person 等）
 */
public class BakCadreHRPIService {

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("soebs_employee");

    /**
     * 企业人的各字段；无此企业人时为空
     */
    public static Map<String, Object> getEmployee(long employeeId) {
        Map<String, Object> employeeMap = new HashMap<>(16);
        DynamicObject employee = EMPLOYEE_HELPER.loadSingle(employeeId);
        if (employee != null) {
            // Values are stored as returned by get, so reference fields appear as DynamicObject
            // values rather than ids.
            employee.getDataEntityType().getProperties().keySet().forEach(field -> employeeMap.put(field, employee.get(field)));
        }
        return employeeMap;
    }
}
