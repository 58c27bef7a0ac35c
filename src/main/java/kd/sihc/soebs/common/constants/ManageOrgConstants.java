package kd.sihc.soebs.common.constants;

/**
 * @Description 干部管理权组织常量
 */
public interface ManageOrgConstants {
}
