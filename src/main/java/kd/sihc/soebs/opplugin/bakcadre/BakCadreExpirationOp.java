/*
 * Extends the expiry date of each selected bak cadre file by the number of months given in the
 * operation option, saves the files and writes one record per extended file. In the transaction,
 * each file that has an expiry date gets a new date, expiry status, delay reason, modifier and
 * modify time, and a note built from its old and new dates is kept per file id. Files without an
 * expiry date are left unchanged. Tip dates are then refreshed from configuration, all entities
 * are saved, and the records are written outside the current transaction.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.bakcadre.BakConfigDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * @Description 后备干部有效期延期申请-操作插件
 */
public class BakCadreExpirationOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The listed keys are the fields the transaction reads, sets or saves, added to the
        // superclass's defaults so the entities carry them.
        e.getFieldKeys().add("expdate");
        e.getFieldKeys().add("exptipdate");
        e.getFieldKeys().add("expstatus");
        e.getFieldKeys().add("delayreason");
        e.getFieldKeys().add("businessstatus");
        e.getFieldKeys().add("manageorg");
        e.getFieldKeys().add("modifier");
        e.getFieldKeys().add("modifytime");
        e.getFieldKeys().add("person");
        e.getFieldKeys().add("datastatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        OperateOption option = getOption();
        String reason = option.getVariableValue("reason");
        // reason holds JSON text keyed by language. An empty or absent object is normalized to
        // null, which clears delayreason and leaves the note empty.
        JSONObject reasonObj = JSONObject.parseObject(reason);
        if(CollectionUtils.isEmpty(reasonObj)) {
            reasonObj = null;
        }
        String periodStr = option.getVariableValue("period");
        // period is a month count. A missing or non-numeric value makes parseInt throw.
        int period = Integer.parseInt(periodStr);
        Date now = new Date();
        long currUserId = RequestContext.get().getCurrUserId();

        Map<Long, String> remarkMap = Maps.newHashMapWithExpectedSize(e.getDataEntities().length);
        // 计算延期日期
        for (DynamicObject dataEntity : e.getDataEntities()) {
            Date oldDate = dataEntity.getDate("expdate");
            if (oldDate != null) {
                // The new date is period months after the old one. For example, a period of 3
                // moves an expiry in January to April.
                Date newDate = HRDateTimeUtils.addMonth(oldDate, period);
                dataEntity.set("expdate", newDate);
                // 有效期状态
                String expStatus = HRDateTimeUtils.isBeforeNow(newDate) ? "1" : "2";
                dataEntity.set("expstatus", expStatus);
                // 后备干部有效期延期原因
                dataEntity.set("delayreason", reasonObj);
                // 修改人
                dataEntity.set("modifier",  currUserId);
                // 修改时间
                dataEntity.set("modifytime", now);
                // 日志备注
                String noteRemark = "";
                if (reasonObj != null) {
                    // The note takes the text for the request's current language. If the JSON has
                    // no entry for that language, getString returns null.
                    noteRemark = reasonObj.getString(String.valueOf(RequestContext.get().getLang()));
                }

                BakCadreApplicationService service = ServiceFactory.getService(BakCadreApplicationService.class);
                String remark = service.combinedBakRecordNote(oldDate, newDate, noteRemark);
                // Only extended files get an entry, and the record loop relies on this to skip the
                // others.
                remarkMap.put(dataEntity.getLong("id"), remark);
            }
        }

        // This runs after every expiry date has been updated, so the tip dates are computed from
        // the new values.
        BakConfigDomainService.getInstance().updateExpTipDateByConfig(e.getDataEntities());

        // 更新后备干部档案
        HRBaseServiceHelper.create("soebs_bakcadrefile").save(e.getDataEntities());

        // 记录日志，不参与当前事务
        try(TXHandle txHandle = TX.notSupported()) {
            // TX.notSupported suspends the surrounding transaction, so these records are written
            // independently of the file save and are not rolled back with it.
            for (DynamicObject dynamicObject : e.getDataEntities()) {
                String remark = remarkMap.get(dynamicObject.getLong("id"));
                // A file without expiry was not extended, so it gets no record.
                if (remark == null) {
                    continue;
                }
                // Each record uses type "2" and the same timestamp as modifytime.
                BakCadreRecordService.saveBakCadreRecord(dynamicObject.getLong(PropUtils.getIdDot("person")),
                    dynamicObject.getLong("id"), "2", remark, now);
            }
        }
    }

}
