/*
 * Returns the organizations PermissionServiceHelper.getUserPermOrgs gives for the user id passed
 * as the first element, cast to Long.
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 权限外部服务
 */
public class AuthorityExternalService {

    /**
     * 用户有权限的行政组织
     *
     * @param params 用户id、应用编码、实体、权限项、组织字段、扩展参数
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Object[] params) {
        return PermissionServiceHelper.getUserPermOrgs((Long) params[0]);
    }
}
