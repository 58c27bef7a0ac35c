/*
 * Starts research for a single research task. A validator is registered for the operation. When
 * the transaction begins, the first entity's entry rows are folded into a map from each row's org
 * id to the ids of the users listed on that row. That map and the task id go to the application
 * service.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.ResearchApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.opplugin.validator.bakcadre.ResearcherOnWayWhenPalnValidator;

/**
 * 开始调研
 */
public class StartResearchOp extends HRDataBaseOp {

    private final ResearchApplicationService researchApplicationService = ServiceFactory.getService(
        ResearchApplicationService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The validator's checks run as part of this operation before the transaction handler
        // below.
        e.addValidator(new ResearcherOnWayWhenPalnValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject dataEntity = e.getDataEntities()[0];
        // 调研组织及归属人信息
        Map<Long, List<Long>> map = Maps.newHashMapWithExpectedSize(16);

        long researchTaskId = dataEntity.getLong("researchtask");
        DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : entryentity) {
            long org = dynamicObject.getDynamicObject("org").getLong("id");

            DynamicObjectCollection users = dynamicObject.getDynamicObjectCollection("user");
            List<Long> userIds = Lists.newArrayListWithCapacity(10);
            for (DynamicObject user : users) {
                // fbasedataid_id holds the id of the referenced user in each row of the
                // multi-select user field.
                userIds.add(user.getLong("fbasedataid_id"));
            }
            // put overwrites, so when two rows name the same org only the later row's users
            // survive. For example, rows (org 5, users 1,2) and (org 5, user 3) give {5=[3]}.
            map.put(org, userIds);
        }

        // The single task id is wrapped in a list because the service takes a list of tasks, and
        // the map is passed alongside it.
        researchApplicationService.startResearchPlan(Collections.singletonList(researchTaskId), map);
    }
}
