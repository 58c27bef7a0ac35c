/*
 * Saves a new training period version for a bak cadre file and, when the set of training targets
 * changes, recomputes the file's expiry date afterwards. Inside the transaction it loads the
 * current effective period by the id option and converts the submitted data into a period model
 * with the same boid. It then compares sorted training-target id lists and stores the outcome in
 * the operation option as updateTraininfo ("1" or "0") before creating the period. After the
 * transaction that flag decides whether the file is reloaded, its expiry is recalculated and
 * saved, and a record of type "2" is written when the expiry day changed.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.bakcadre.BakConfigDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PropUtils;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * 添加培养计划
 *
 */
public class AddBakPeroidOp extends HRDataBaseOp {
	
	/**
	 * This service is obtained once per plugin instance and is used only in the after-transaction
	 * phase, both to recompute the expiry and to supply the record reason.
	 */
	BakConfigDomainService bakConfigDomainService = ServiceFactory.getService(BakConfigDomainService.class);
	
	@SuppressWarnings("unchecked")
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
		
		OperateOption option = this.getOption();
		String idStr = option.getVariableValue("id", null);
		// The id option must be present and numeric; otherwise parseLong throws
		// NumberFormatException.
		long id = Long.parseLong(idStr);
		
		DynamicObject dynObj = e.getDataEntities()[0];
		
		// The query is limited to the current, effective version. Its result is used without a
		// null check, so such a period must exist for the id.
		DynamicObject currentPeriod = new HRBaseServiceHelper( "soecs_bakcadreperiod" ).queryOne(
		        "boid,traininfo.traintarget", new QFilter( "boid","=", id).and(SIHCGeneralHisQFilters.CURRENTVERSION).and(SIHCGeneralHisQFilters.EFFECTED).toArray() );
		
		DynamicObject bakFileDyn = new HRBaseServiceHelper("soebs_bakcadrefile").loadSingle(option.getVariableValue("bakFileId"));
		DynamicObject peroid = BakCadrePeroidService.transfromDfModel2Model(bakFileDyn, dynObj);
		// Copying boid makes the new record a version of the same business object rather than a
		// new one.
		peroid.set("boid", currentPeriod.get("boid"));
		
		// Sorting makes the comparison ignore order. For example, old targets [12, 7] and new
		// targets [7, 12] both join to "12,7", so the flag is "0". Duplicates still count: [7, 7]
		// differs from [7].
		List<String> oldTraintargetIds = currentPeriod.getDynamicObjectCollection("traininfo")
		    .stream().map(obj -> obj.getString("traintarget.id")).sorted().collect(Collectors.toList());
		List<String> newTraintargetIds = peroid.getDynamicObjectCollection("traininfo").stream()
		    .map(obj -> obj.getString("traintarget.id")).sorted().collect(Collectors.toList());

		// The flag is written to the option so that afterExecuteOperationTransaction, which runs
		// later, can read it.
		if(!HRStringUtils.equals(String.join(",",oldTraintargetIds),String.join(",",newTraintargetIds))) {
		    this.getOption().setVariableValue("updateTraininfo","1");
		}else {
		    this.getOption().setVariableValue("updateTraininfo","0");
		}
        // The period is created only after the comparison, because the comparison needs
        // currentPeriod as it was before the new version.
        BakCadrePeroidService.createBakCadrePeroid(peroid);
	}
	
	/**
     * 操作后执行：培养对象变更时重新计算档案有效期，有效期变化则记录日志
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        // Any value other than "1", including a missing variable, skips the whole expiry
        // recalculation.
        if("1".equals(option.getVariableValue("updateTraininfo"))) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_bakcadrefile");
            DynamicObject bakFileDyn = serviceHelper.loadSingle(option.getVariableValue("bakFileId"));
            // The old date is captured before handleBakCadreFileWhenCreateOrUpdateFile changes
            // bakFileDyn in place. newDate is read from the same object afterwards.
            Date oldDate = bakFileDyn.getDate("expdate");
            bakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateFile(bakFileDyn);
            // The file is saved whether or not the expiry changed. Only the record depends on the
            // comparison.
            serviceHelper.updateOne(bakFileDyn);
            Date newDate = bakFileDyn.getDate("expdate");
            boolean sameDate = checkDateEquals(oldDate,newDate);
            
            if (!sameDate) {
                // 为后备干部档案日志添加记录
                BakCadreApplicationService service = ServiceFactory.getService(BakCadreApplicationService.class);
                // The note combines the old and new expiry with the reason held by
                // bakConfigDomainService after its recalculation.
                String reason = service.combinedBakRecordNote(oldDate, bakFileDyn.getDate("expdate"),
                        bakConfigDomainService.getReason());
                // The record is keyed by the file's person id and file id, with type "2" and the
                // current time.
                BakCadreRecordService.saveBakCadreRecord(bakFileDyn.getLong(PropUtils.getIdDot("person")),
                    bakFileDyn.getLong("id"), "2", reason, new Date());
            }
        }
    }

    /**
     * 判断两个日期是否相等
     */
    private boolean checkDateEquals(Date oldDate, Date newDate) {
        // Two nulls are equal, and exactly one null is not. Otherwise only the day is compared, so
        // 10:00 and 18:00 on the same day count as the same date and no record is written.
        if (Objects.isNull(oldDate) || Objects.isNull(newDate)) {
            return Objects.isNull(oldDate) && Objects.isNull(newDate);
        } else {
            return HRDateTimeUtils.dayEquals(oldDate, newDate);
        }
    }
		
}
