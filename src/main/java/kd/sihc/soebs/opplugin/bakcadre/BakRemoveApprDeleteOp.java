/*
 * When exit applications are deleted, passes their ids to RemoveBakCadreFileService inside the
 * delete transaction, so the linked bak cadre files are updated in the same transaction as the
 * deletion.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * @Description 后备干部退出申请单 删除操作插件
 */
public class BakRemoveApprDeleteOp extends HRDataBaseOp {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		super.onPreparePropertys(args);
		// Loads the application's header and entry fields in addition to the superclass defaults.
		// Only the id is read in this class.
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
	public void beginOperationTransaction(final BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		// The ids of every deleted application are gathered into one list, so the service is
		// called once per operation rather than once per bill.
		List<Long> bakremoveApprIds = Arrays.stream(args.getDataEntities())
				.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
		RemoveBakCadreFileService.updateBakCadreWhenDelete(bakremoveApprIds);
	}
}
