package kd.sihc.soebs.business.domain.cadrefile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 干部待办领域服务
 *
 * Handling a to-do stamps it with its operate status, the current user as handler and now as handle time.
 */
public interface CadreTodoListDomainService {

    /** Creates a serving cadre file for each to-do's person under the to-do's manage org; the to-dos are handled. */
    void createCadreFile(DynamicObject[] todos);

    /**
     * Moves the current cadre files of the to-dos' persons to their new manage orgs (keyed by person index id); the
     * to-dos are handled.
     */
    void transmitCadreFile(DynamicObject[] todos, Map<Long, Long> newManageOrgByPersonIndexId);

    /** Marks the to-dos ignored; the entries of the ignore info the page sends (e.g. ignorereason) are set on them. */
    void ignoreTodo(DynamicObject[] todos, Map<?, ?> ignoreInfo);

    /** Marks the pending to-dos of the persons (by person index id) handled. */
    void handlePendingTodos(List<Long> personIndexIds);
}
