package kd.sihc.soebs.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Area D jobs: configuration, report definition and report scheme checks.
 */
public class ConfigJobsTest extends JobTestSupport {

    private static final String PARAM = "{'entity':'soecs_paramconfig','operation':'save',"
        + "'plugins':['kd.sihc.soebs.opplugin.config.CadreParamConfigOp'],";

    @Test
    public void d1LeaderCadreParameterIsWrittenIntoRecord1010() throws Exception {
        JSONObject on = run(PARAM + "'store':{'soecs_systemconfig':[{'id':1010,'ifendstatus':'0'},{'id':7,'ifendstatus':'0'}]},"
            + "'entities':[{'ifendstatus':true}]}");
        assertTrue(on.getBooleanValue("success"));
        assertEquals("1", row(on, "soecs_systemconfig", 1010).getString("ifendstatus"));
        assertEquals("0", row(on, "soecs_systemconfig", 7).getString("ifendstatus"));

        JSONObject off = run(PARAM + "'store':{'soecs_systemconfig':[{'id':1010,'ifendstatus':'1'}]},"
            + "'entities':[{'ifendstatus':'0'}]}");
        assertEquals("0", row(off, "soecs_systemconfig", 1010).getString("ifendstatus"));
    }

    @Test
    public void d1WithoutTheConfigRecordNothingIsWritten() throws Exception {
        JSONObject outcome = run(PARAM + "'entities':[{'ifendstatus':true}]}");
        assertTrue(outcome.getBooleanValue("success"));
        assertNull(outcome.getJSONObject("store").get("soecs_systemconfig"));
    }

    @Test
    public void d2ReserveConfigSaveCheck() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_bakconfig','operation':'save',"
            + "'validators':['kd.sihc.soebs.opplugin.validator.config.BakConfigSaveValidator'],'entities':["
            // a rule without a name stops the per-rule checks
            + "{'id':1,'groupentity':[{'groupname':'A','rulecadsubentity':[{'isunifyptime':'1','trainperiod':6}]},{}]},"
            // unified period: org scope and a zero period missing
            + "{'id':2,'groupentity':[{'groupname':'A','rulecadsubentity':[{'orgscopes':[],'isunifyptime':'1','trainperiod':0}]}]},"
            // per target: each missing field named once however many rows lack it
            + "{'id':3,'groupentity':[{'groupname':'B','rulecadsubentity':[{'orgscopes':[{'fbasedataid':{'id':9}}],'isunifyptime':'0'}],"
            + "'subentryentity':[{'trainperiodenty':12},{'trainperiodenty':0}]}]},"
            // the unification choice missing
            + "{'id':4,'groupentity':[{'groupname':'C','rulecadsubentity':[{'orgscopes':[{'fbasedataid':{'id':9}}]}]}]},"
            + "{'id':5,'groupentity':[{'groupname':'D','rulecadsubentity':[{'orgscopes':[{'fbasedataid':{'id':9}}],'isunifyptime':'1','trainperiod':6}]}]},"
            + "{'id':6}]}");
        assertEquals(Collections.singletonList("请按要求填写“规则名称”。"), messages(outcome, 1));
        assertEquals(Collections.singletonList("请按要求填写“A”的“适用组织范围”、“培养期限（月）”。"), messages(outcome, 2));
        assertEquals(Collections.singletonList("请按要求填写“B”的“培养目标”、“培养期限（月）”。"), messages(outcome, 3));
        assertEquals(Collections.singletonList("请按要求填写“C”的培养目标的培养期是否统一。"), messages(outcome, 4));
        assertTrue(messages(outcome, 5).isEmpty());
        assertTrue(messages(outcome, 6).isEmpty());
        assertTrue(outcome.getBooleanValue("success"));
    }

    @Test
    public void d5RepeatedDisplayAliasesAreReportedWithTheirEntityNames() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_rptdefine','operation':'save',"
            + "'plugins':['kd.sihc.soebs.opplugin.web.report.ReportDisplayValidateOp'],'options':{'reportpage':'soebs_rptquery'},"
            + "'metadata':{'soebs_rptquery':{'selectFields':{'a.name':'人员基础页面.姓名','b.name':'任职经历.名称','number':'编号'},"
            + "'joinEntities':['a','b']}},"
            + "'entities':[{'id':1,'detailshowentity':["
            + "{'displayalias':{'$locale':{'zh_CN':'姓名'}},'shownodeid':'a.name'},"
            + "{'displayalias':{'$locale':{'zh_CN':'姓名'}},'shownodeid':'b.name'},"
            + "{'displayalias':{'$locale':{'zh_CN':'姓名'}},'shownodeid':'number'},"
            + "{'displayalias':{'$locale':{'zh_CN':'编号'}},'shownodeid':'number'},{'shownodeid':'a.name'},{'shownodeid':'b.name'}]},"
            + "{'id':2,'detailshowentity':[{'displayalias':{'$locale':{'zh_CN':'姓名'}},'shownodeid':'a.name'}]}]}");
        assertFalse(outcome.getBooleanValue("success"));
        assertEquals(Collections.singletonList("“人员”,“任职经历”与“干部档案”的姓名重复，请前往显示名称修改字段显示名"),
            messages(outcome, 1));
        assertTrue(messages(outcome, 2).isEmpty());
    }

    @Test
    public void d6SchemeWithoutFillObjectIsRefused() throws Exception {
        String scheme = "{'entity':'soebs_reportscheme','operation':'publish',"
            + "'validators':['kd.sihc.soebs.opplugin.validator.reportext.SchemeManageValidator'],'entities':[";
        JSONObject refused = run(scheme + "{'id':1},{'id':2,'reportfillentity':[{'id':3}]}]}");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals(Collections.singletonList("填报对象至少有一条分录数据才允许发布"), messages(refused, 1));

        JSONObject passed = run(scheme + "{'id':2,'reportfillentity':[{'id':3}]}]}");
        assertTrue(passed.getBooleanValue("success"));
    }
}
