/*
 * Completes a research task from the result-entry page. It saves the result held by the first data
 * entity and loads the research task that entity points to through "researchtask_id". It sets the
 * task's status from the "flag" operation variable and stamps the current user and time on it.
 * Every researcher under that task gets a survey status derived from their research flag and
 * conclusion. The task and the researchers are then written back inside the operation transaction.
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
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 功能描述 考察任务实体录入结果完成操作类
 */
public class CompleteResearchTaskInEntryResultOp extends HRDataBaseOp {
    //考察任务数据访问类
    private static final HRBaseServiceHelper researchTaskHelper = new HRBaseServiceHelper("soebs_researchtask");
    //考察任务查询服务
    private final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
    // 考察人员域层服务
    private final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    // 考察人员数据表 - 数据访问类
    private static final HRBaseServiceHelper RESEARCHER = HRBaseServiceHelper.create("soebs_researchernew");

    /**
     * Adds the operator fields to the loaded set, alongside the base class's fields.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("operator");
        e.getFieldKeys().add("operatetime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The "flag" variable comes from the operation's options. "allow" gives task status "1",
        // "noAllow" gives "4", and any other value or none leaves the status as loaded.
        OperateOption option = this.getOption();
        DynamicObject[] dataEntities = e.getDataEntities();
        //保存考察结果数据
        researcherDomainService.saveResearchResult(dataEntities[0]);
        // 获取考察任务
        DynamicObject taskInfo = researchTaskQueryService.queryResearchTask(dataEntities[0].getLong("researchtask_id"));
        // 按操作参数设置考察任务状态
        String flag = option.getVariableValue("flag");
        if ("allow".equals(flag)) {
            taskInfo.set("taskstatus", "1");
        } else if ("noAllow".equals(flag)) {
            taskInfo.set("taskstatus", "4");
        }
        // Operator and time are stamped whatever the flag is.
        taskInfo.set("operator", UserServiceHelper.getCurrentUserId());
        taskInfo.set("operatetime", new Date());
        // 修改所有考察人员调查状态
        DynamicObject[] researchers = RESEARCHER.loadDynamicObjectArray(new QFilter("researchtask", "=", dataEntities[0].getLong("researchtask_id")).toArray());
        // Survey status rule: research flag "1" with conclusion "1" gives "B". A flag of "1" with
        // any other conclusion gives "F", and so does any other flag. For example, ifresearch "0"
        // gives "F" whatever the conclusion.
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
        researchTaskHelper.update(new DynamicObject[]{taskInfo});
        // The task is written first, then the researchers. Both writes happen inside
        // beginOperationTransaction, so they belong to the same operation transaction.
        RESEARCHER.update(researchers);
    }
}
