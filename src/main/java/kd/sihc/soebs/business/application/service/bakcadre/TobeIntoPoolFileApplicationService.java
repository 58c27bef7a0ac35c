/*
 * Turns to-be-pooled items into reserve-cadre files, one item at a time. It loads the items with
 * all their properties and builds a file for each. An item is marked generated only when file
 * creation reports success, so an item whose file fails stays unmarked.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreHRPIService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description 待入池事项生成后备干部档案
 */
public class TobeIntoPoolFileApplicationService {

    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    private static final HRBaseServiceHelper INTOPOOL_HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    public static TobeIntoPoolFileApplicationService getInstance() {
        return ServiceFactory.getService(TobeIntoPoolFileApplicationService.class);
    }

    /**
     * 每个事项生成一份档案（人员取自企业人，生效日期为该企业人的上会时间，数据来源 3），生成后事项为“已生成”（1）
     */
    public void createBakCadreByTobeIntoPool(List<Long> ids, Map<Long, Date> meetTimeByEmployee) {
        List<DynamicObject> intoPoolPersons = ServiceFactory.getService(TobeIntoPoolFileQueryService.class).queryAllPropertiesByIds(ids);
        for (DynamicObject intoPoolPerson : intoPoolPersons) {
            long employeeId = intoPoolPerson.getLong("employee.id");
            DynamicObject bakCadreFile = BAKCADREFILE_HELPER.generateEmptyDynamicObject();
            bakCadreFile.set("employee", intoPoolPerson.get("employee"));
            // The person comes from the HR employee record fetched by employee id, not from the
            // item itself.
            bakCadreFile.set("person", BakCadreHRPIService.getEmployee(employeeId).get("person"));
            bakCadreFile.set("manageorg", intoPoolPerson.get("manageorg"));
            // An employee with no entry in the map gets a null validdate.
            bakCadreFile.set("validdate", meetTimeByEmployee.get(employeeId));
            bakCadreFile.set("initdatasource", "3");
            // A missing or non-Boolean issuccess counts as failure, and the item keeps its status.
            if (Boolean.TRUE.equals(BakCadreFileService.createBakCadreFile(bakCadreFile).get("issuccess"))) {
                intoPoolPerson.set("filestatus", "1");
                INTOPOOL_HELPER.updateOne(intoPoolPerson);
            }
        }
    }
}
