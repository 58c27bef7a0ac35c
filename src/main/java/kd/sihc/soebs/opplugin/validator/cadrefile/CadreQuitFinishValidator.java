package kd.sihc.soebs.opplugin.validator.cadrefile;

/**
 * @des 干部离任校验器
 *
 * A cadre may quit only while the file is one of a serving cadre the user currently manages: the same check as a
 * transfer.
 */
public class CadreQuitFinishValidator extends CadreFileTransmitValidator {
}
