/*
 * Completes one or more research tasks selected directly. Each task's status is set from the
 * "flag" operation variable, with the current user and time stamped on it. The researchers of the
 * first task get a survey status from their research flag and conclusion. The tasks and those
 * researchers are then written back inside the operation transaction.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 功能描述 完成考察任务操作类
 */
public class CompleteResearchTaskOp extends HRDataBaseOp {
    //考察任务数据访问类
    private static final HRBaseServiceHelper researchTaskHelper = new HRBaseServiceHelper("soebs_researchtask");
    // 考察人员数据表 - 数据访问类
    private static final HRBaseServiceHelper RESEARCHER = HRBaseServiceHelper.create("soebs_researchernew");

    /**
     * Loads the task status, researcher and operator fields so they can be set and saved below.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("taskstatus");
        e.getFieldKeys().add("researcher");
        e.getFieldKeys().add("operator");
        e.getFieldKeys().add("operatetime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        OperateOption option = this.getOption();
        // 按操作参数设置考察任务状态
        String flag = option.getVariableValue("flag");
        // Every selected task is updated the same way. A flag other than "allow" or "noAllow"
        // leaves its status unchanged but still stamps operator and time.
        for (DynamicObject dataEntity : dataEntities) {
            if ("allow".equals(flag)) {
                dataEntity.set("taskstatus", "1");
            } else if ("noAllow".equals(flag)) {
                dataEntity.set("taskstatus", "4");
            }
            dataEntity.set("operator", UserServiceHelper.getCurrentUserId());
            dataEntity.set("operatetime", new Date());
        }
        // 修改所有考察人员调查状态
        DynamicObject[] researchers = RESEARCHER.loadDynamicObjectArray(new QFilter("researchtask", "=", dataEntities[0].getLong("id")).toArray());
        // Only researchers whose task id equals the first entity's id are loaded. A researcher
        // becomes "B" only with research flag "1" and conclusion "1"; all others become "F".
        for (DynamicObject researcher : researchers) {
            if ("1".equals(researcher.getString("ifresearch"))) {
                if ("1".equals(researcher.getString("researchconclusion"))) {
                    researcher.set("surverystatus", "B");
                } else {
                    researcher.set("surverystatus", "F");
                }
            } else {
                researcher.set("surverystatus", "F");
            }
        }
        // 更新数据到数据库
        researchTaskHelper.update(dataEntities);
        // Tasks are saved first, then the researchers, within the same operation transaction.
        RESEARCHER.update(researchers);
    }
}
