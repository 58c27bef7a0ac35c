/*
 * Checks a research plan's replanentry rows against the current user's permitted organizations
 * from PermissionServiceHelper.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 调研计划领域服务
 */
public class BakResearchDomainService {

    private static final HRBaseServiceHelper RESEARCHPLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    /** 调研计划中当前用户已无权限的行政组织行（含adminorg.name） */
    public List<DynamicObject> checkAdminOrgPower(long planId, String appId) {
        AuthorizedOrgResult permOrgs = PermissionServiceHelper.getUserPermOrgs(RequestContext.get().getCurrUserId());
        // A user with all-org permission gets an empty list. Otherwise every row whose adminorg.id
        // is not in the permitted set is returned.
        return RESEARCHPLAN_HELPER.loadSingle(planId).getDynamicObjectCollection("replanentry").stream()
            .filter(row -> !permOrgs.isHasAllOrgPerm() && !permOrgs.getHasPermOrgs().contains(row.getLong("adminorg.id")))
            .collect(Collectors.toList());
    }
}
