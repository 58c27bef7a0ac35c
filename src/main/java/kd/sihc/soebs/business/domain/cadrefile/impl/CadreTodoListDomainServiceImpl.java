/*
 * Carries out the actions a user takes on cadre to-dos: creating a cadre file per to-do, moving
 * current files to new manage orgs, ignoring to-dos and closing a person's pending to-dos. Every
 * action ends by passing its to-dos to handle, which stamps the status, handler and time and saves
 * them in one call. Moving files is passed to the cadre file domain service, which saves the files
 * itself.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;
import kd.sihc.soebs.common.enums.CadreTodoListOperateStatus;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * @Description 干部待办领域服务实现
 */
public class CadreTodoListDomainServiceImpl implements CadreTodoListDomainService, CadreFileQuitConstants {

    private static final String TODO_LIST = "soebs_cadretodolist";

    private static final String CADRE_FILE = "soebs_cadrefile";

    @Override
    public void createCadreFile(DynamicObject[] todos) {
        HRBaseServiceHelper fileHelper = HRBaseServiceHelper.create(CADRE_FILE);
        for (DynamicObject todo : todos) {
            // One file per to-do, saved one at a time; to-dos that share a person each get their
            // own file.
            DynamicObject file = fileHelper.generateEmptyDynamicObject();
            file.set("person", todo.get("person"));
            file.set("manageorg", todo.get("manageorg"));
            file.set("iscurrentversion", "1");
            file.set("datastatus", "1");
            file.set("businessstatus", "1");
            file.set(CADRE_STATUS, CADRE_STATUS_SERVING);
            fileHelper.saveOne(file);
        }
        handle(todos, CadreTodoListOperateStatus.HANDLED);
    }

    @Override
    public void transmitCadreFile(DynamicObject[] todos, Map<Long, Long> newManageOrgByPersonIndexId) {
        // Only the current versions of the persons' files are loaded, looked up by person index id
        // to match the keys of the org map.
        DynamicObject[] files = HRBaseServiceHelper.create(CADRE_FILE).loadDynamicObjectArray(new QFilter[] {
            new QFilter("person.personindexid", "in",
                Arrays.stream(todos).map(todo -> todo.getLong("person.personindexid")).collect(Collectors.toList())),
            SIHCGeneralHisQFilters.CURRENTVERSION});
        CadreFileDomainService cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);
        cadreFileDomainService.transmitCadreFile(files, newManageOrgByPersonIndexId);
        handle(todos, CadreTodoListOperateStatus.HANDLED);
    }

    @Override
    public void ignoreTodo(DynamicObject[] todos, Map<?, ?> ignoreInfo) {
        // A null ignoreInfo skips the field copy, but the to-dos are still marked ignored; each
        // key becomes a field name through String.valueOf.
        if (ignoreInfo != null) {
            for (DynamicObject todo : todos) {
                ignoreInfo.forEach((field, value) -> todo.set(String.valueOf(field), value));
            }
        }
        handle(todos, CadreTodoListOperateStatus.IGNORED);
    }

    @Override
    public void handlePendingTodos(List<Long> personIndexIds) {
        // Loads only the to-dos still pending for the given person index ids; when none are found,
        // handle saves an empty array.
        handle(HRBaseServiceHelper.create(TODO_LIST).loadDynamicObjectArray(new QFilter[] {
            new QFilter("person.personindexid", "in", personIndexIds),
            new QFilter("operatestatus", "=", CadreTodoListOperateStatus.PENDING.getCode())}),
            CadreTodoListOperateStatus.HANDLED);
    }

    /** The manage orgs that the records use, each once. */
    public List<Long> getUsedManageOrgIdList() {
        return CadreFileDomainServiceImpl.usedManageOrgIds(TODO_LIST);
    }

    /** Stores the to-dos with the status, the current user as handler and now as handle time. */
    private static void handle(DynamicObject[] todos, CadreTodoListOperateStatus status) {
        // One handler reference and one timestamp are shared by all to-dos of a call, so they all
        // get the same handle time.
        DynamicObject handler = new DynamicObject();
        handler.set("id", UserServiceHelper.getCurrentUserId());
        Date now = new Date();
        for (DynamicObject todo : todos) {
            todo.set("operatestatus", status.getCode());
            todo.set("handler", handler);
            todo.set("handletime", now);
        }
        HRBaseServiceHelper.create(TODO_LIST).save(todos);
    }
}
