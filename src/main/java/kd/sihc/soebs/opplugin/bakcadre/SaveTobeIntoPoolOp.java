/*
 * Inside the save transaction, passes the first data entity to a domain service that updates its
 * to-be-into-pool information.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class SaveTobeIntoPoolOp extends HRDataBaseOp {

    /**
     * Obtained once per class and shared by every instance.
     */
    private static final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        // Only index 0 is read, so other entities in the same batch are not passed on, and an
        // empty array throws ArrayIndexOutOfBoundsException.
        DynamicObject info = event.getDataEntities()[0];
        tobeIntoPoolFileDomainService.updateTobeIntoPoolInfo(info);

    }
}
