package kd.sihc.soebs.common.constants.cadrefile;

/**
 * @Description 干部台账退出（退休年月设置、离任）常量
 *
 * The quit plug-ins (CadreFileQuitOp, CadreFileQuitDateOp) implement this interface but name
 * their field keys and option keys as literals, so it holds no constants yet.
 */
public interface CadreFileQuitConstants {
}
