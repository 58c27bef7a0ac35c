/*
 * Voids reserve-cadre exit to-do items on soebs_bakcadretodolist by setting datastatus to "-1".
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 后备干部退出待办
 */
public class BakCadreTodoListDomainService {

    private static final HRBaseServiceHelper TODOLIST_HELPER = new HRBaseServiceHelper("soebs_bakcadretodolist");

    /**
     * 人员的退出待办作废（datastatus 为 -1）
     */
    public void invalidTodo(List<Long> personIndexIds) {
        // Items are matched through person.personindexid, so callers pass person index ids rather
        // than person ids. Every matching item is overwritten, whatever its current status.
        DynamicObject[] todos = TODOLIST_HELPER.query("id,datastatus",
            new QFilter("person.personindexid", "in", personIndexIds).toArray());
        Arrays.stream(todos).forEach(todo -> todo.set("datastatus", "-1"));
        TODOLIST_HELPER.update(todos);
    }
}
