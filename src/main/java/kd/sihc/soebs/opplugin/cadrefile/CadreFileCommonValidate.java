package kd.sihc.soebs.opplugin.cadrefile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * @Description 干部档案公共校验
 */
public final class CadreFileCommonValidate implements CadreFileQuitConstants {

    private CadreFileCommonValidate() {
    }

    /**
     * For every cadre file id given, whether that file is still a current, valid file of a serving cadre whose manage
     * org the current user may manage; an id without such a file gives false.
     */
    public static Map<Long, Boolean> validateManageOrg(List<Object> fileIds) {
        // Sized for the input; duplicate ids collapse into one key.
        Map<Long, Boolean> result = new HashMap<>(fileIds.size());
        // Every id starts as false, so an id the query below does not return stays false. Going
        // through String accepts Long, Integer or numeric String ids alike; a non-numeric one
        // throws NumberFormatException.
        fileIds.forEach(id -> result.put(Long.valueOf(String.valueOf(id)), Boolean.FALSE));
        // Read once for the whole batch rather than per file.
        AuthorizedOrgResult permOrgs = PermissionServiceHelper.getUserPermOrgs(UserServiceHelper.getCurrentUserId());
        // All four filters must hold for a file to be returned: the given id, the current version,
        // effected, and a serving cadre.
        DynamicObject[] files = HRBaseServiceHelper.create("soebs_cadrefile").query("id,manageorg", new QFilter[] {
            new QFilter("id", "in", fileIds), SIHCGeneralHisQFilters.CURRENTVERSION, SIHCGeneralHisQFilters.EFFECTED,
            new QFilter(CADRE_STATUS, "=", CADRE_STATUS_SERVING)});
        for (DynamicObject file : files) {
            // All-org permission grants every returned file, whatever its manageorg.
            result.put(file.getLong("id"),
                permOrgs.isHasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(file.getLong("manageorg")));
        }
        return result;
    }
}
