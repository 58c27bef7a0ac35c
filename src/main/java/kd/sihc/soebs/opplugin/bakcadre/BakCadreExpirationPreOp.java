/*
 * Loads business status, expiry date and data status in addition to the superclass defaults, for
 * the expiry extension pre-operation.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 后备干部有效期延期-有效期延期维护 前置操作插件
 */
public class BakCadreExpirationPreOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("businessstatus");
        e.getFieldKeys().add("expdate");
        e.getFieldKeys().add("datastatus");
    }
}
