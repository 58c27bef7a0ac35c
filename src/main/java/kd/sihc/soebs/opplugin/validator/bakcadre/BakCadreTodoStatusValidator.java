/*
 * Validates back-up cadre records before an exit in three passes over the selected entities, keyed
 * by each entity's person index id. The first pass rejects entities whose operate status is not
 * "1". Next, the current-version files with business status "1" for the remaining persons are
 * queried once, and files whose ids RemoveBakCadreFileService.batchValidateInWay returns get the
 * in-process exit application message. Finally, entities still without an error are rejected if
 * their queried file already has an exit date. errorBakcadreList carries the rejected person index
 * ids from one pass to the next.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * @description:后备干部档案操作状态为“待处理”的校验
 */
public class BakCadreTodoStatusValidator extends AbstractValidator {
    @Override
    public void validate() {
        List<Long> personindexids = new ArrayList<>(this.getDataEntities().length);
        // Holds person index ids, not file ids. Later passes skip every entity whose person
        // appears here.
        List<Long> errorBakcadreList = new ArrayList<>(10);
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            personindexids.add(dataEntity.getDynamicObject("person").getLong("personindexid"));
            String operateStatus = dataEntity.getString("operatestatus");
            if (!HRStringUtils.equals(operateStatus, "1")) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("仅支持对后备干部档案操作状态为“待处理”的数据进行操作。",
                        "BakCadreTodoStatusValidator", "sihc-soebs-opplugin"));
                errorBakcadreList.add(dataEntity.getDynamicObject("person").getLong("personindexid"));
            }
        }
        // Persons rejected in the first pass are left out of the query. If two entities share a
        // person and one fails, both are filtered out.
        List<Long> passedPersonindexids = personindexids.stream().filter(bakcadreID -> !errorBakcadreList.contains(bakcadreID)).collect(Collectors.toList());
        // An entity whose person has no file matching these filters gets no further messages from
        // the later passes.
        DynamicObject[] bakCadreFileDOArr = HRBaseServiceHelper.create("soebs_bakcadrefile")
                .query("id, person, bakexitdate", new QFilter[]{new QFilter("person.personindexid", QCP.in, passedPersonindexids),
                        new QFilter("iscurrentversion", QCP.equals, '1'), new QFilter("businessstatus", QCP.equals, "1")});
        // Collectors.toMap throws IllegalStateException if the query returns two files with the
        // same person index id.
        Map<Long, Long> bakIdMap = Arrays.stream(bakCadreFileDOArr).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("person.personindexid"),
                dynamicObject -> dynamicObject.getLong("id")));
        List<Long> bakcaderErr = RemoveBakCadreFileService.batchValidateInWay(Arrays.stream(bakCadreFileDOArr).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList()));
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The null check skips persons with no queried file before the id is looked up in the
            // returned list.
            if (bakIdMap.get(extendedDataEntity.getDataEntity().getDynamicObject("person").getLong("personindexid")) != null &&
                    bakcaderErr.contains(bakIdMap.get(extendedDataEntity.getDataEntity().getDynamicObject("person").getLong("personindexid")))) {
                addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("已存在流程中的后备干部退出申请单。", "BakRemoveAppStateValidator_3",
                                "sihc-soebs-opplugin"));
                errorBakcadreList.add(dataEntity.getDynamicObject("person").getLong("personindexid"));
            }
        }
        // Entities rejected in either earlier pass are dropped here by person index id.
        List<ExtendedDataEntity> extendedDataEntitys = Arrays.stream(this.getDataEntities()).filter(extendedDataEntity -> !errorBakcadreList.contains(extendedDataEntity.getDataEntity().getDynamicObject("person").getLong("personindexid"))).collect(Collectors.toList());
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntitys) {
            for (DynamicObject dynamicObject : bakCadreFileDOArr) {
                if (extendedDataEntity.getDataEntity().getDynamicObject("person").getLong("personindexid") == dynamicObject.getDynamicObject("person").getLong("personindexid")) {
                    // Example: an entity for person 7 has operate status "1", and its file has no
                    // in-process application but has an exit date set. It reaches this pass and
                    // gets the pending-invalidation message.
                    if (dynamicObject.getDate("bakexitdate") != null) {
                        addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("后备干部档案“待失效”，无需退出。", "BakCadreTodoStatusValidator_1",
                                        "sihc-soebs-opplugin"));
                    }
                }
            }
        }
    }

}
