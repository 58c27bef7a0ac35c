/*
 * Removes the people on the selected to-do entries from the bak cadre pool before the operation
 * transaction. The exit situation, reason, exit type id, exit date and application id come from
 * the operation option, and the exit type is an empty soecs_bcexittype object carrying only its
 * id. Current-version files with business status "1" are queried by the entries' person index ids.
 * Their ids go to immediate removal when the exit date is already past, and to
 * RemoveBakCadreFileService's future-date handling otherwise.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * @Description 后备干部退出待办 移出后备干部库
 */
public class BakCadreTodoRemoveOp extends HRDataBaseOp {
    private final static Log logger = LogFactory.getLog(RemoveBakCadreOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // All to-do fields are loaded so that person.personindexid is available when the files are
        // queried below.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_bakcadretodolist"));
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs beforeOperationArgs) {
        super.beforeExecuteOperationTransaction(beforeOperationArgs);
        // Only entities that passed validation are processed.
        List<ExtendedDataEntity> extendedDataEntities = beforeOperationArgs.getValidExtDataEntities();
        OperateOption operateOption = this.getOption();
        String appsituation = operateOption.getVariableValue("appsituation");
        String reason = operateOption.getVariableValue("reason");
        String exitTypeId = operateOption.getVariableValue("exitTypeId");
        DynamicObject exitType =
            HRBaseServiceHelper.create("soecs_bcexittype").generateEmptyDynamicObject();
        exitType.set("id", exitTypeId);
        String bakexitdateStr = operateOption.getVariableValue("bakexitdate");
        // removebakappid must be present and numeric, or parseLong throws. It is used only in the
        // future-date branch.
        Long removebakappid = Long.parseLong(operateOption.getVariableValue("removebakappid"));
        // bakexitdate must include a time in this pattern, for example "yyyy-MM-dd HH:mm:ss" with
        // seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            // If parsing fails, the error is logged and date keeps the time captured just before
            // the parse.
            date = formatter.parse(bakexitdateStr);
        } catch (ParseException e) {
            logger.error("beforeExecuteOperationTransaction getDate", e);
        }

        // Files are matched by person index id, not person id, restricted to the current version
        // and business status "1".
        DynamicObject[] bakCadreFileDOArr =
            HRBaseServiceHelper.create("soebs_bakcadrefile").query(new QFilter[] {
                new QFilter("person.personindexid", "in", extendedDataEntities.stream()
                    .map(exd -> exd.getDataEntity().getDynamicObject("person").getLong("personindexid")).collect(
                        Collectors.toList())),
                new QFilter("iscurrentversion", "=", '1'),
                new QFilter("businessstatus", "=", "1") });

        // The comparison is strict, so an exit date at or after the current moment takes the
        // future branch. The immediate branch passes no date or application id.
        if (date.before(new Date())) {
            BakCadreFileService.removeBakCadre(
                Arrays.stream(bakCadreFileDOArr).map(dy -> dy.getLong("id")).collect(
                    Collectors.toList()), exitType, appsituation, reason);
        } else {
            RemoveBakCadreFileService.futureDateHandle(
                Arrays.stream(bakCadreFileDOArr).map(dy -> dy.getLong("id")).collect(
                    Collectors.toList()), date, removebakappid, exitType, appsituation);
        }
    }
}
