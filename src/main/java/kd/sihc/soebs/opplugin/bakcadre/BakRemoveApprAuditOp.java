/*
 * After an exit application is audited, splits its entry rows by exit date and applies them. Rows
 * whose bakexitdate is already past are removed at once, and the rest are handed to future-date
 * handling. Both service calls also receive the application itself.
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
 * @Description 后备干部退出申请单 审核操作插件
 */
public class BakRemoveApprAuditOp extends HRDataBaseOp {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		super.onPreparePropertys(args);
		// These header and entry fields are loaded for the entities that
		// afterExecuteOperationTransaction passes to the services.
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
	public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		Arrays.stream(dataEntities).forEach(bakRemoveAppr -> {
			DynamicObjectCollection entryentity = bakRemoveAppr
					.getDynamicObjectCollection("entryentity");
			List<DynamicObject> nowList = new ArrayList<>(10);
			List<DynamicObject> futureList = new ArrayList<>(10);
			for (DynamicObject dynamicObject : entryentity) {
				// Each entry row must have a bakexitdate; a null value makes the before call
				// throw.
				Date bakexitdate = dynamicObject.getDate("bakexitdate");
				// A new current time is taken for each row, and the comparison is strict, so a
				// date equal to now counts as future.
				boolean before = bakexitdate.before(new Date());
				if (before) {
					nowList.add(dynamicObject);
				} else {
					futureList.add(dynamicObject);
				}
			}
			// Empty lists are skipped, so a service is called only when it has rows to process.
			if (nowList.size() > 0) {
				RemoveBakCadreFileService.removeBakCadre(bakRemoveAppr, nowList);
			}
			if (futureList.size() > 0) {
				RemoveBakCadreFileService.futureDateHandle(futureList, bakRemoveAppr);
			}
		});
	}
}
