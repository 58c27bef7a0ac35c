/*
 * Runs after a reserve-cadre removal approval bill has been submitted and saved. For each bill it
 * clears the header's headcount occupation. It then sorts the entry rows by exit date: rows whose
 * date has already passed are removed at once, and the others go to the future-date handling. It
 * works on the saved bills, outside the operation transaction.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * @description 离任审批提交生效处理
 */
public class BakRemoveApprSubmitEffectOp extends HRDataBaseOp {
    /**
     * Loads the header and entry fields read here and by the removal service. Without
     * "entryentity" and "bakexitdate", the loop below would have no rows or dates to sort.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("entryentity");
        args.getFieldKeys().add("billno");
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("exittype");
        args.getFieldKeys().add("bakexitdate");
        args.getFieldKeys().add("reason");
        args.getFieldKeys().add("appsituation");
        args.getFieldKeys().add("bakcadre");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        //提交清空占编
        //处理单据体的储备干部
        Arrays.stream(dataEntities).forEach(bakRemoveAppr -> {
            //处理单据头的占编情况
            RemoveBakCadreFileService.emptyBakCadreWhenSaveOrSubmit(bakRemoveAppr.getLong("id"));
            //处理人员状态：离任日期已过的立即处理，未到的按未来日期处理
            DynamicObjectCollection entryentity = bakRemoveAppr.getDynamicObjectCollection("entryentity");
            List<DynamicObject> nowList = new ArrayList<>(10);
            List<DynamicObject> futureList = new ArrayList<>(10);
            // Each entry row must carry an exit date, or the before() call fails on null.
            for (DynamicObject dynamicObject : entryentity) {
                Date bakexitdate = dynamicObject.getDate("bakexitdate");
                // Compares with the current moment. An exit date of yesterday goes to nowList, and
                // one later today or in the future goes to futureList.
                boolean before = bakexitdate.before(new Date());
                if (before) {
                    nowList.add(dynamicObject);
                } else {
                    futureList.add(dynamicObject);
                }
            }
            // Each service call is made only when its group has rows, so a bill whose rows all
            // fall on one side makes just one call.
            if(nowList.size() >0){
                RemoveBakCadreFileService.removeBakCadre(bakRemoveAppr,nowList);
            }
            if(futureList.size() >0){
                RemoveBakCadreFileService.futureDateHandle(futureList,bakRemoveAppr);
            }
        });
    }
}
