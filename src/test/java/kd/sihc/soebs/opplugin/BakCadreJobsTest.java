package kd.sihc.soebs.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Area B and R jobs: reserve cadre files, the pool, research and report bills.
 */
public class BakCadreJobsTest extends JobTestSupport {

    @Test
    public void b15OnlyMattersToGeneratePassTheCommitteeInfoCheck() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_intopoolperson','operation':'enterptycmmteinfo',"
            + "'plugins':['kd.sihc.soebs.opplugin.bakcadre.EnterPtyCmmteInfoPreOp'],"
            + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.EnterPtyCmmteInfoValidator'],"
            + "'store':{'soebs_intopoolperson':[{'id':1,'filestatus':'0'},{'id':2,'filestatus':'1'},{'id':3}]},"
            + "'selected':[1,2,3]}");
        assertTrue(messages(outcome, 1).isEmpty());
        assertEquals(Collections.singletonList("仅支持对档案状态为“待生成”的数据进行操作。"), messages(outcome, 2));
        assertEquals(1, messages(outcome, 3).size());
        assertTrue(outcome.getBooleanValue("success"));
    }

    @Test
    public void b17MoreThanTenRecipientsInOneRowIsRefused() throws Exception {
        StringBuilder eleven = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            // the same person picked twice counts twice
            eleven.append(i == 1 ? "" : ",").append("{'fbasedataid':{'id':").append(i).append(",'person':{'id':")
                .append(Math.min(i, 10)).append("}}}");
        }
        String ten = eleven.substring(0, eleven.lastIndexOf(",{"));
        JSONObject outcome = run("{'entity':'soebs_noticeconfig','operation':'save',"
            + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.RecipientQuantityValidator'],'entities':["
            + "{'id':1,'entryentity':[{'recipients':[" + ten + "]},{'recipients':[" + ten + "]}]},"
            + "{'id':2,'entryentity':[{'recipients':[]},{'recipients':[" + eleven + "]}]}]}");
        assertTrue(messages(outcome, 1).isEmpty());
        assertEquals(Collections.singletonList("每个行政组织通知接收人员上限为10人，请调整。"), messages(outcome, 2));
    }

    @Test
    public void r2UrgentTimeIsStampedOnTheListedTasksAndThePlan() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_urgentsend','operation':'urgentsend',"
            + "'plugins':['kd.sihc.soebs.opplugin.bakcadre.UrgentSendOp'],"
            + "'store':{'soebs_researchplan':[{'id':5},{'id':9}],'soebs_researchtask':[{'id':6},{'id':7},{'id':8}]},"
            + "'entities':[{'planid':5,'entryentity':[{'taskid':6},{'taskid':7}]}]}");
        assertTrue(outcome.getBooleanValue("success"));
        assertNotNull(row(outcome, "soebs_researchplan", 5).getString("urgenttime"));
        assertNull(row(outcome, "soebs_researchplan", 9).getString("urgenttime"));
        assertNotNull(row(outcome, "soebs_researchtask", 6).getString("urgenttime"));
        assertNotNull(row(outcome, "soebs_researchtask", 7).getString("urgenttime"));
        assertNull(row(outcome, "soebs_researchtask", 8).getString("urgenttime"));
    }
}
