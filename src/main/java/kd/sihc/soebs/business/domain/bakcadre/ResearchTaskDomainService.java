package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研任务领域服务
 */
public class ResearchTaskDomainService {

    private static final HRBaseServiceHelper RESEARCHTASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");

    /**
     * Links a single research task; see batchUpdateReportapprWhenSaveOrSubmit for the fields
     * written.
     */
    public void updateReportapprWhenSaveOrSubmit(String billNo, long billId, long taskId) {
        batchUpdateReportapprWhenSaveOrSubmit(billNo, billId, Collections.singletonList(taskId));
    }

    /** 调研任务关联呈报单：是否已关联呈报、呈报单据号；单据号为空、单据id为0时解除关联 */
    public void batchUpdateReportapprWhenSaveOrSubmit(String billNo, long billId, List<Long> taskIds) {
        // Links research tasks on soebs_researchtask to a report bill, or unlinks them when the
        // bill id is 0.
        DynamicObject[] tasks = RESEARCHTASK_HELPER.query("isreport,reportbillno,reportappr",
            new QFilter("id", "in", taskIds).toArray());
        for (DynamicObject task : tasks) {
            // Bill id 0 sets isreport to "0"; any other id sets "1". The number and id are written
            // as given. For example, (null, 0, [7]) leaves task 7 with isreport "0", reportbillno
            // null and reportappr 0.
            task.set("isreport", billId == 0L ? "0" : "1");
            task.set("reportbillno", billNo);
            task.set("reportappr", billId);
        }
        RESEARCHTASK_HELPER.update(tasks);
    }
}
