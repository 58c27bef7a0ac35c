/*
 * Adds person, businessstatus, bakexitdate and datastatus to the fields loaded for the removal
 * operation, so later handlers can read them from the data entities.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 后备干部移出PreOpPlugin
 *
 */
public class RemoveBakCadrePreOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("person");
        e.getFieldKeys().add("businessstatus");
        e.getFieldKeys().add("bakexitdate");
        e.getFieldKeys().add("datastatus");
    }
}
