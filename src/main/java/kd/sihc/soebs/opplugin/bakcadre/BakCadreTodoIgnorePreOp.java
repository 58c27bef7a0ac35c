/*
 * Loads operate status plus every field of soebs_bakcadretodolist, as returned by
 * EntityFieldUtils, for the ignore pre-check on to-do entries.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * @Description 后备干部退出待办 忽略 前置校验
 */
public class BakCadreTodoIgnorePreOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("operatestatus");
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_bakcadretodolist"));
    }
}
