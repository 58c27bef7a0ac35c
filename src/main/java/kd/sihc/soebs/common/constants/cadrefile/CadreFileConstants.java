package kd.sihc.soebs.common.constants.cadrefile;

/**
 * @Description 干部台账常量
 *
 * The transfer plug-ins (CadreFileTransmitOp, CadreFileTransmitValidator) implement this
 * interface but name their field keys and option keys as literals, so it holds no constants yet.
 */
public interface CadreFileConstants {
}
