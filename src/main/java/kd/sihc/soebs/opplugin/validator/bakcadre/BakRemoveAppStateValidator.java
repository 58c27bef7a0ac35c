/*
 * Validates each back-up cadre exit application bill entry by entry and stops checking a bill at
 * its first blocking failure. A bill is rejected outright if any entry's exit date is before
 * today, or if its cadre files belong to more than one management organisation. Otherwise each
 * referenced file is checked for a "-1" business or data status or an existing exit date. The
 * remaining file ids go to RemoveBakCadreFileService.batchValidateInWay, and each returned id gets
 * an in-process message naming the person.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * @description:后备干部退出申请单校验
 */
public class BakRemoveAppStateValidator extends AbstractValidator {

    private static final Log LOG = LogFactory.getLog(BakRemoveAppStateValidator.class);

    @Override
    public void validate() {
        // The bills label lets a bad exit date in any entry jump straight to the next bill,
        // skipping every later check for that bill.
        bills:
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            //后备干部退出日期不能早于当天（可选择当天）
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");

            try {
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    // Both dates are reduced to year-month-day before comparing. An exit date of
                    // today therefore passes even when the clock is later in the day, and only
                    // earlier days fail.
                    Date bakexitdate = DateUtils.parseDate(DateUtils.getDate(dynamicObject.getDate("bakexitdate")), DatePattern.YYYY_MM_DD);
                    Date nowdate = DateUtils.parseDate(DateUtils.getDate(new Date()), DatePattern.YYYY_MM_DD);
                    if (bakexitdate.before(nowdate)) {
                        addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("请按要求填写“后备干部退出日期“。",
                                        "BakRemoveAppStateValidator_4",
                                        "sihc-soebs-opplugin"));
                        continue bills;
                    }
                }
            } catch (Exception e) {
                // Any exception is only logged. Remaining entries go unchecked for dates, and the
                // bill continues to the organisation and status checks as if the date check had
                // passed.
                LOG.error("checkFillTimeAfterDataEndTime Parse Date Fail", e);
            }

            // The cadre files are queried by the ids on the entries, and the checks below use the
            // queried fields.
            List<Long> bakcadreIds = dynamicObjectCollection.stream().map(dynamicObject -> dynamicObject.getDynamicObject("bakcadre").getLong("id")).collect(Collectors.toList());
            DynamicObject[] bakcadres = BakCadreFileService.queryByIds("id, boid, businessstatus, person, bakexitdate, manageorg, datastatus", bakcadreIds);

            //一起退出的同一个退出申请单中的退出后备干部的任免干部机构不允许各不相同
            long orgCount = Arrays.stream(bakcadres).map(dynamicObject -> dynamicObject.getDynamicObject("manageorg").getLong("id")).distinct().count();
            // Example: files with organisation ids 5, 5 and 8 give a distinct count of 2, so the
            // bill gets one message and skips the remaining checks.
            if (orgCount > 1) {
                addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("仅支持相同干部管理权组织的后备干部一起发起退出申请，请调整。",
                                "BakRemoveAppStateValidator_2",
                                "sihc-soebs-opplugin"));
                continue;
            }
            //业务状态或数据状态为-1，或已有退出日期的后备干部，提示数据已发生变化
            List<Long> errorBakcadreList = new ArrayList<>(10);
            for (DynamicObject bakcadre : bakcadres) {
                if ("-1".equals(bakcadre.getString("businessstatus")) || "-1".equals(bakcadre.getString("datastatus"))) {
                    String personName = bakcadre.getDynamicObject("person").getString("name");
                    String pno = bakcadre.getDynamicObject("person").getString("number");
                    addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%s%s: 数据已发生变化，请重新操作。",
                                    "BakRemoveAppStateValidator_1",
                                    "sihc-soebs-opplugin", personName, pno));
                    errorBakcadreList.add(bakcadre.getLong("id"));
                    // This continue stops a "-1" file that also has an exit date from getting a
                    // second identical message.
                    continue;
                }
                Date bakexitdate = bakcadre.getDate("bakexitdate");
                if (bakexitdate != null) {
                    String personName = bakcadre.getDynamicObject("person").getString("name");
                    String pno = bakcadre.getDynamicObject("person").getString("number");
                    addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%s%s: 数据已发生变化，请重新操作。",
                                    "BakRemoveAppStateValidator_1",
                                    "sihc-soebs-opplugin", personName, pno));
                    errorBakcadreList.add(bakcadre.getLong("id"));
                }
            }

            //不允许已存在流程中的后备干部退出申请
            List<Long> passedBakcadreIds = bakcadreIds.stream().filter(bakcadreID -> !errorBakcadreList.contains(bakcadreID)).collect(Collectors.toList());
            List<Long> bakcaderErr = RemoveBakCadreFileService.batchValidateInWay(passedBakcadreIds);
            // Messages here are added per file and do not stop the loop, so several files on one
            // bill can each add their own.
            for (DynamicObject bakcadre : bakcadres) {
                if (bakcaderErr.contains(bakcadre.getLong("id"))) {
                    String personName = bakcadre.getDynamicObject("person").getString("name");
                    String pno = bakcadre.getDynamicObject("person").getString("number");
                    addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%s%s: 已存在流程中的后备干部退出申请单。",
                                    "BakRemoveAppStateValidator_3",
                                    "sihc-soebs-opplugin", personName, pno));
                }
            }
        }
    }
}
