/*
 * Runs the common to-do validator over the selected rows and loads the operation status field for
 * it. It does no transaction work of its own.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreTodoListCommonValidator;

/**
 * @Description 将列表中待办数据调整为离退休数据（前端跳转到离退休异动管理界面）的处理类
 */
public class CadreTodoListQuitPreOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("operatestatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        //包含校验
        e.addValidator(new CadreTodoListCommonValidator());
    }
}
