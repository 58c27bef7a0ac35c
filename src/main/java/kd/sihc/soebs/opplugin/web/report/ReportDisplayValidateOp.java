/*
 * Registers the display alias validator for this report statistics definition operation, so its
 * duplicate checks run whenever the operation executes.
 */
package kd.sihc.soebs.opplugin.web.report;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 报表统计定义校验
 **/
public class ReportDisplayValidateOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        //同节点下，名称不能相同
        args.addValidator(new ReportDisplayaliasValidator());
    }
}
