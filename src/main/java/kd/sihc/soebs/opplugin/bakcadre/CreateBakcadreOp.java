/*
 * Adds the validation for generating reserve cadres. It loads the file status, examination and
 * meeting conclusion fields, and registers the validator that checks them before the operation
 * proceeds.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.opplugin.validator.bakcadre.CreateBakCadreValidator;

/**
 * @description 生成储备干部
 */
public class CreateBakcadreOp extends HRCoreBaseBillOp {

    /**
     * These fields are read by the validator. Without them, it would see unloaded values.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 校验逻辑使用的字段
        e.getFieldKeys().add("filestatus");
        e.getFieldKeys().add("bakexamine");
        e.getFieldKeys().add("meetconclusion");
    }

    /**
     * The base class's validators are kept, and this one is added after them.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 生成储备干部校验器
        e.addValidator(new CreateBakCadreValidator());
    }

}
