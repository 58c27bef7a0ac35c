// Stand-in of the platform's permission service: a user's orgs are records of perm_userorg (user, org, or allorgs "1").
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** The orgs the user may use. */
    public static AuthorizedOrgResult getUserPermOrgs(long userId) {
        DynamicObject[] grants = HRBaseServiceHelper.create("perm_userorg")
            .query("user,org,allorgs", new QFilter("user", "=", userId).toArray());
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(Arrays.stream(grants).anyMatch(grant -> grant.getBoolean("allorgs")));
        result.setHasPermOrgs(Arrays.stream(grants).map(grant -> grant.getLong("org")).filter(org -> org != 0L)
            .collect(Collectors.toList()));
        return result;
    }
}
