package kd.sihc.soebs.common.constants.cadrefile;

/**
 * @Description 干部台账退出（退休年月设置、离任）常量
 *
 * The quit plug-ins (CadreFileQuitOp, CadreFileQuitDateOp) implement this interface and name their field keys and
 * option keys as literals; it holds the serving state of a cadre file, which a quit ends.
 */
public interface CadreFileQuitConstants {

    /** 干部状态 (soebs_cadrefile.cadrestatus) */
    String CADRE_STATUS = "cadrestatus";

    /** 在任 */
    String CADRE_STATUS_SERVING = "1";

    /** 离任 */
    String CADRE_STATUS_QUIT = "0";
}
