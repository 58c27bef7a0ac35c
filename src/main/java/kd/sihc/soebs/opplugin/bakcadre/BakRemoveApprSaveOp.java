/*
 * On save or submit of an exit application, clears the application's existing links to bak cadre
 * files and then links the files named in its entries, passing the application id and bill number,
 * all inside the operation transaction.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * @Description 后备干部退出申请单 保存 & 提交操作插件
 */
public class BakRemoveApprSaveOp extends HRDataBaseOp {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		DynamicObject[] dataEntities = args.getDataEntities();
		Arrays.stream(dataEntities).forEach(bakRemoveAppr -> {
			// Clearing first means a file removed from the entries since the last save loses its
			// link. Reversing the two calls would clear the links just written.
			RemoveBakCadreFileService.emptyBakCadreWhenSaveOrSubmit(bakRemoveAppr.getLong("id"));
			DynamicObjectCollection entryentity = bakRemoveAppr
					.getDynamicObjectCollection("entryentity");
			// Ids are taken in entry order and duplicates are kept.
			List<Long> bakCadreIds = entryentity.stream()
					.map(dynamicObject -> dynamicObject.getLong("bakcadre.id")).collect(Collectors.toList());
			RemoveBakCadreFileService.updateBakCadreWhenSaveOrSubmit(bakCadreIds, bakRemoveAppr.getLong("id"),
					bakRemoveAppr.getString("billno"));
		});
	}
}
