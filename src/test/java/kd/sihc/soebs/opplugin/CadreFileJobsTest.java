package kd.sihc.soebs.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Area C jobs: the cadre ledger.
 */
public class CadreFileJobsTest extends JobTestSupport {

    private static final String APPOINTMENTS = "'store':{"
        + "'hrpi_person':[{'id':21,'personindexid':31,'iscurrentversion':'1'},{'id':22,'personindexid':32,'iscurrentversion':'0'}],"
        + "'hrpi_empcadre':[{'id':41,'person':{'id':21,'personindexid':31},'enddate':'2999-12-31','iscurrentversion':'1','appremoverel':51},"
        + "{'id':42,'person':{'id':22,'personindexid':32},'enddate':'2999-12-31','iscurrentversion':'1','appremoverel':52}],"
        + "'hrpi_appointremoverel':[{'id':51,'appointdate':'2026-03-01','person':{'id':21,'personindexid':31}},"
        + "{'id':52,'appointdate':'2026-03-01','person':{'id':22,'personindexid':32}}]}";

    @Test
    public void c1EndDateBeforeTheAppointmentStartIsRefused() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_quitdatesetting','operation':'submit',"
            + "'plugins':['kd.sihc.soebs.opplugin.cadrefile.CadreFileQuitDateOp']," + APPOINTMENTS + ",'entities':["
            + "{'id':1,'entryentity':[{'cadrefile':{'id':11,'person':{'id':21,'name':'张三'}},'enddate':'2026-01-01'}]},"
            + "{'id':2,'entryentity':[{'cadrefile':{'id':11,'person':{'id':21,'name':'张三'}},'enddate':'2026-03-01'}]},"
            // no current version of the person: nothing to compare against
            + "{'id':3,'entryentity':[{'cadrefile':{'id':12,'person':{'id':22,'name':'李四'}},'enddate':'2026-01-01'}]}]}");
        assertEquals(Collections.singletonList("张三：结束日期应晚于任命开始日期。"), messages(outcome, 1));
        assertTrue(messages(outcome, 2).isEmpty());
        assertTrue(messages(outcome, 3).isEmpty());
    }

    @Test
    public void c8OnlyPendingToDosPassTheQuitPreCheck() throws Exception {
        String quit = "{'entity':'soebs_cadretodolist','operation':'quit',"
            + "'plugins':['kd.sihc.soebs.opplugin.cadrefile.CadreTodoListQuitPreOp'],"
            + "'store':{'soebs_cadretodolist':[{'id':1,'operatestatus':'1'},{'id':2,'operatestatus':'2'}]},";
        JSONObject passed = run(quit + "'selected':[1]}");
        assertTrue(passed.getBooleanValue("success"));

        JSONObject refused = run(quit + "'selected':[1,2]}");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals(Collections.singletonList("仅允许操作“待处理”的数据。"), messages(refused, 2));
        assertTrue(messages(refused, 1).isEmpty());
    }
}
