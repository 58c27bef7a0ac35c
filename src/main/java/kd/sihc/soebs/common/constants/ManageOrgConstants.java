package kd.sihc.soebs.common.constants;

/**
 * @Description 干部管理权组织常量
 *
 * ManageEnableOp implements this interface but names its field keys as literals, so it holds no
 * constants yet.
 */
public interface ManageOrgConstants {
}
