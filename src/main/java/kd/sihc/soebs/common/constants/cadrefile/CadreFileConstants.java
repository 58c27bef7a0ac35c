package kd.sihc.soebs.common.constants.cadrefile;

/**
 * @Description 干部台账常量
 */
public interface CadreFileConstants {
}
