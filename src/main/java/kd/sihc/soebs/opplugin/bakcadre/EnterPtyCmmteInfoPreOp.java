/*
 * Prepares the entry of party committee information by adding the file status field to the
 * properties loaded for the operation.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

/**
 * 功能描述 录入党委信息预处理操作类
 */
public class EnterPtyCmmteInfoPreOp extends HRCoreBaseBillOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 加载"档案状态"字段
        e.getFieldKeys().add("filestatus");
    }
}
