/*
 * Checks rows before a quit date is submitted. It loads the end date and cadre file fields and
 * registers one validator, and does no transaction work of its own.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreQuitDateValidator;

/**
 * @Description 退休年月设置提交
 */
public class CadreFileQuitDateOp extends HRDataBaseOp implements CadreFileQuitConstants{

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Both keys are requested here so that the validator can read them from each row.
        e.getFieldKeys().add("enddate");
        e.getFieldKeys().add("cadrefile");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        //包含校验
        e.addValidator(new CadreQuitDateValidator());
    }
}
