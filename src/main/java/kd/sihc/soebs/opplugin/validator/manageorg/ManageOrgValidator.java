/*
 * Checks a manage organization record for overlap with every other enabled one.
 * ManageOrgService.generateJudgeObj turns each record into a map of ManageOrg lists. judgeRepeat
 * compares the current record's map with each stored record's map. errorMessage then converts the
 * collected overlaps into messages that are added to the record.
 */
package kd.sihc.soebs.opplugin.validator.manageorg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.common.entity.ManageOrg;

public class ManageOrgValidator extends HRCoreBaseBillValidator {
    @Override public void validate() {
        super.validate();
        ExtendedDataEntity[] extendedDataEntities;
        DynamicObject dataEntity;
        extendedDataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            dataEntity = extendedDataEntity.getDataEntity();
            String operateKey = getOperateKey();
            // On save, a record whose enable value is "0" is not compared at all.
            if("save".equals(operateKey)){
                String enable = dataEntity.getString("enable");
                if("0".equals(enable)){
                    continue;
                }
            }
            // On the enable operation, a record whose enable is already "1" is skipped. Any other
            // operation key always runs the check.
            if("enable".equals(operateKey)){
                String enable = dataEntity.getString("enable");
                if("1".equals(enable)){
                    continue;
                }
            }
            // 当前单据组装map
            Map<String,List<ManageOrg>> curMap = ManageOrgService.getInstance().generateJudgeObj(dataEntity);
            // Excludes the record itself so it is not compared with its own stored copy, and
            // limits candidates to records whose enable is "1".
            QFilter qFilter = new QFilter("id","not in",dataEntity.get("id"));
            qFilter.and(new QFilter("enable","=","1"));
            DynamicObject[] dynamicObjects = ManageOrgService.getInstance().getManageOrg(qFilter);
            List<Map<String,List<ManageOrg>>> errorList = new ArrayList<>(dynamicObjects.length);
            for(int i=0;i<dynamicObjects.length;i++){
                // 查询出的管理组织组装map
                Map<String,List<ManageOrg>> map = ManageOrgService.getInstance().generateJudgeObj(dynamicObjects[i]);
                Map<String, List<ManageOrg>> repeatMap = ManageOrgService.getInstance().judgeRepeat(curMap,map);
                // A null result means no overlap with that record. Only non-null maps are passed
                // to errorMessage, which gets an empty list when nothing overlaps.
                if(repeatMap != null){
                    // 返回有重复的map 放入集合中
                    errorList.add(repeatMap);
                }
            }
            List<String> errorMessages = ManageOrgService.getInstance().errorMessage(errorList);
            for(String error : errorMessages){
                this.addErrorMessage(extendedDataEntity, error);
            }
        }
    }
}
