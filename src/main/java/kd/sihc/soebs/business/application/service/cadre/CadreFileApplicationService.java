package kd.sihc.soebs.business.application.service.cadre;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;

/**
 * @Description 干部档案应用服务
 */
public class CadreFileApplicationService implements CadreFileQuitConstants {

    /**
     * Closes the cadre files: each takes the quit details of its id as the form sends them (field key to value) and
     * leaves the serving state; then the persons' pending ledger to-dos are handled.
     */
    public void quitCadreFile(DynamicObject[] files, Map<Long, Map<String, Object>> quitInfoByFileId) {
        for (DynamicObject file : files) {
            // Quit details are applied before the status. A detail keyed CADRE_STATUS is
            // overwritten, and a file with no entry only changes status.
            quitInfoByFileId.getOrDefault(file.getLong("id"), Collections.emptyMap()).forEach(file::set);
            file.set(CADRE_STATUS, CADRE_STATUS_QUIT);
        }
        // Files are saved before to-dos are handled, so the to-do step sees the quit state.
        HRBaseServiceHelper.create("soebs_cadrefile").save(files);

        List<Long> personIndexIds =
            Arrays.stream(files).map(file -> file.getLong("person.personindexid")).collect(Collectors.toList());
        CadreTodoListDomainService todoListDomainService = ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);
        todoListDomainService.handlePendingTodos(personIndexIds);
    }
}
