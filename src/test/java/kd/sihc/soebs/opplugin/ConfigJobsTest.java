/*
 * Tests the configuration, report definition, report scheme, manage-org, probation, word-template
 * and distributed-report steps through the same run helper. Request prefixes such as PARAM,
 * MANAGE_ORG, SOLUTIONS, TASKS and OPEN_TASKS are left open so each test can append its own store,
 * selection or operation class. tasksInOption reads back the task list that the report-task
 * operations place in the outcome options. assertClosed holds the shared expectations for
 * finishing and stopping a solution, and the two tests differ only in the status they expect.
 */
package kd.sihc.soebs.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Area D jobs: configuration, report definition and report scheme checks, manage orgs, probation,
 * word templates and report tasks.
 */
public class ConfigJobsTest extends JobTestSupport {

    private static final String PARAM = "{'entity':'soecs_paramconfig','operation':'save',"
        + "'plugins':['kd.sihc.soebs.opplugin.config.CadreParamConfigOp'],";

    @Test
    public void d1LeaderCadreParameterIsWrittenIntoRecord1010() throws Exception {
        // Only system config row 1010 takes the parameter. A boolean true is stored as '1', and
        // row 7 keeps '0'.
        JSONObject on = run(PARAM + "'store':{'soecs_systemconfig':[{'id':1010,'ifendstatus':'0'},{'id':7,'ifendstatus':'0'}]},"
            + "'entities':[{'ifendstatus':true}]}");
        assertTrue(on.getBooleanValue("success"));
        assertEquals("1", row(on, "soecs_systemconfig", 1010).getString("ifendstatus"));
        assertEquals("0", row(on, "soecs_systemconfig", 7).getString("ifendstatus"));

        // The text '0' is accepted as well and clears the stored '1'.
        JSONObject off = run(PARAM + "'store':{'soecs_systemconfig':[{'id':1010,'ifendstatus':'1'}]},"
            + "'entities':[{'ifendstatus':'0'}]}");
        assertEquals("0", row(off, "soecs_systemconfig", 1010).getString("ifendstatus"));
    }

    @Test
    public void d1WithoutTheConfigRecordNothingIsWritten() throws Exception {
        // Without a row 1010 in the store, no soecs_systemconfig table appears and the run still
        // succeeds.
        JSONObject outcome = run(PARAM + "'entities':[{'ifendstatus':true}]}");
        assertTrue(outcome.getBooleanValue("success"));
        assertNull(outcome.getJSONObject("store").get("soecs_systemconfig"));
    }

    @Test
    public void d2ReserveConfigSaveCheck() throws Exception {
        // Entity 1's first group lacks orgscopes, yet the only message is the missing-name one
        // raised by the empty second group, so the name check comes first. Entity 2 shows that an
        // empty scope list and a zero period are joined in one message. Entity 3 names the target
        // and period fields once, even though only one of its two target rows has a zero period.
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
        // These messages do not fail the run.
        assertTrue(outcome.getBooleanValue("success"));
    }

    @Test
    public void d5RepeatedDisplayAliasesAreReportedWithTheirEntityNames() throws Exception {
        // selectFields maps each node to a label of the form entity.field, and joinEntities lists
        // the node prefixes. Three rows share the alias '姓名' across nodes a.name, b.name and
        // number, so they produce a single message. Rows without an alias are not compared.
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
        // One repeated alias fails the whole save, while entity 2, which uses the alias once, gets
        // no message.
        assertFalse(outcome.getBooleanValue("success"));
        assertEquals(Collections.singletonList("“人员”,“任职经历”与“干部档案”的姓名重复，请前往显示名称修改字段显示名"),
            messages(outcome, 1));
        assertTrue(messages(outcome, 2).isEmpty());
    }

    @Test
    public void d6SchemeWithoutFillObjectIsRefused() throws Exception {
        String scheme = "{'entity':'soebs_reportscheme','operation':'publish',"
            + "'validators':['kd.sihc.soebs.opplugin.validator.reportext.SchemeManageValidator'],'entities':[";
        // Entity 1 has no reportfillentity rows, so it is refused and the publish fails. Entity 2
        // has one row and passes on its own below.
        JSONObject refused = run(scheme + "{'id':2,'reportfillentity':[{'id':3}]},{'id':1}]}");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals(Collections.singletonList("填报对象至少有一条分录数据才允许发布"), messages(refused, 1));

        JSONObject passed = run(scheme + "{'id':2,'reportfillentity':[{'id':3}]}]}");
        assertTrue(passed.getBooleanValue("success"));
    }

    /**
     * Enabled org 10 covers admin org 1 and its subordinates for cadre categories 5 and 6.
     * Disabled org 11 is on the same admin org and is not compared. The store array is left open
     * for more rows.
     */
    private static final String MANAGE_ORG = "{'entity':'soebs_manageorg','store':{'soebs_manageorg':["
        + "{'id':10,'enable':'1','groupentity':[{'groupname':'总部','subentryentity':[{'admorg':{'id':1,'name':'集团','parent':{'id':9}},"
        + "'includesub':'1'}],'cadsubentity':[{'cadrecategory':[{'fbasedataid':{'id':5}},{'fbasedataid':{'id':6}}],"
        + "'levelnolimit':'1','gradenolimit':'1'}]}]},"
        // a disabled org is not compared
        + "{'id':11,'enable':'0','groupentity':[{'groupname':'停用','subentryentity':[{'admorg':{'id':1}}],"
        + "'cadsubentity':[{'nolimit':'1','levelnolimit':'1','gradenolimit':'1'}]}]}";

    /**
     * Builds a manage-org row with one group that has the given admin-org entries and category
     * clause, with level and grade unrestricted.
     */
    private static String manageOrg(long id, String enable, String group, String org, String category) {
        return "{'id':" + id + ",'enable':'" + enable + "','groupentity':[{'groupname':'" + group + "','subentryentity':[" + org
            + "],'cadsubentity':[{" + category + ",'levelnolimit':'1','gradenolimit':'1'}]}]}";
    }

    @Test
    public void d3ManageOrgOverlapsWithEnabledOrgsAreReportedOnEnableAndSave() throws Exception {
        // Admin org 3's parent chain runs through 2 to 1, so it lies inside org 10's scope, which
        // includes subordinates.
        String under = "{'admorg':{'id':3,'name':'销售部','parent':{'id':2,'parent':{'id':1}}}}";
        // Org 1 reuses category 5 and overlaps org 10. Org 2 sits on admin org 1 but with category
        // 7, which org 10 does not hold, so it is not flagged. Org 3 is already enabled and is
        // skipped.
        JSONObject enable = run(MANAGE_ORG + "," + manageOrg(1, "0", "一组", under, "'cadrecategory':[{'fbasedataid':{'id':5}}]") + ","
            // same admin org, other cadre category
            + manageOrg(2, "0", "二组", "{'admorg':{'id':1,'name':'集团'}}", "'cadrecategory':[{'fbasedataid':{'id':7}}]") + ","
            // already enabled: not checked again
            + manageOrg(3, "1", "三组", under, "'nolimit':'1'") + "]},"
            + "'operation':'enable','plugins':['kd.sihc.soebs.opplugin.web.manageorg.ManageEnableOp'],'selected':[1,2,3]}");
        assertEquals(Collections.singletonList("“一组”的行政组织“销售部”与其他已启用的管理权组织的管理范围重叠。"),
            messages(enable, 1));
        assertTrue(messages(enable, 2).isEmpty());
        assertTrue(messages(enable, 3).isEmpty());

        // Admin org 9 is the parent of org 10's admin org 1. With includesub set and no category
        // limit, its scope contains org 10's.
        String above = "{'admorg':{'id':9,'name':'总公司'},'includesub':'1'}";
        JSONObject save = run(MANAGE_ORG + "]},'operation':'save',"
            + "'validators':['kd.sihc.soebs.opplugin.validator.manageorg.ManageOrgValidator'],'entities':["
            + manageOrg(20, "1", "四组", above, "'nolimit':'1'") + "," + manageOrg(21, "0", "五组", above, "'nolimit':'1'") + "]}");
        assertEquals(Collections.singletonList("“四组”的行政组织“总公司”与其他已启用的管理权组织的管理范围重叠。"),
            messages(save, 20));
        assertTrue(messages(save, 21).isEmpty());
    }

    @Test
    public void d4OnlyPendingBillsWithoutResultAreDiscarded() throws Exception {
        // Bill 1 is pending with no result and becomes '2'. Bill 2 has a regluarresult and stays
        // '1'. Bill 3 is already '2' and gets one message. The run still succeeds.
        JSONObject outcome = run("{'entity':'soebs_cadreprobationbill','operation':'discard',"
            + "'plugins':['kd.sihc.soebs.opplugin.probation.CadreProbationDiscardOp'],'store':{'soebs_cadreprobationbill':["
            + "{'id':1,'bussinessstatus':'1'},{'id':2,'bussinessstatus':'1','regluarresult':{'id':9}},{'id':3,'bussinessstatus':'2'}]},"
            + "'selected':[1,2,3]}");
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals("2", row(outcome, "soebs_cadreprobationbill", 1).getString("bussinessstatus"));
        assertEquals("1", row(outcome, "soebs_cadreprobationbill", 2).getString("bussinessstatus"));
        assertEquals(Collections.singletonList("只可废弃转正状态为“待转正”且无转正结果的数据。"), messages(outcome, 2));
        assertEquals(1, messages(outcome, 3).size());
    }

    @Test
    public void d7WordTemplateRefusedWhenLinkedTemplateExistsOrVariableDoesNotMatch() throws Exception {
        // Row 1 in scenario '3' shares template 5 with stored row 2 and is refused. Row 3 in
        // scenario '2' uses the same template and passes. Row 4 has a variable entry with nomatch
        // '1' and is refused, while row 5 in scenario '6' with the same flag passes.
        JSONObject outcome = run("{'entity':'soebs_wordfiletmp','operation':'save',"
            + "'validators':['kd.sihc.soebs.opplugin.validator.WordFileTemplateValidator'],'store':{'soebs_wordfiletmp':["
            + "{'id':1,'bizscenario':'3','biztemplate':{'id':5}},{'id':2,'bizscenario':'4','biztemplate':{'id':5}},"
            // the resume scenario is not checked for uniqueness
            + "{'id':3,'bizscenario':'2','biztemplate':{'id':5}},"
            + "{'id':4,'bizscenario':'5','bosprinttemplate':{'id':8},'attachmentcount':1,'varmap_entryentity':[{'nomatch':'1'},{'nomatch':'0'}]},"
            + "{'id':5,'bizscenario':'6','bosprinttemplate':{'id':9},'attachmentcount':1,'varmap_entryentity':[{'nomatch':'1'}]}]},"
            + "'selected':[1,3,4,5]}");
        assertEquals(Collections.singletonList("“关联业务模板”已存在。"), messages(outcome, 1));
        assertTrue(messages(outcome, 3).isEmpty());
        assertEquals(Collections.singletonList("存在无法匹配的附件变量，请调整附件。"), messages(outcome, 4));
        assertTrue(messages(outcome, 5).isEmpty());
    }

    /**
     * The plugin list is left open after the package name, so each test appends the operation
     * class. The stop reason option is what assertClosed expects to find on closed tasks.
     */
    private static final String SOLUTIONS = "{'entity':'soebs_disrepsolution','selected':[1,2],"
        + "'options':{'variable_stopreason':'到期'},'plugins':['kd.sihc.soebs.opplugin.disreptask.";

    private static final String TASKS = "{'entity':'soebs_disreptask','selected':[1,2],"
        + "'options':{'variable_rejectreason':'数据有误'},'plugins':['kd.sihc.soebs.opplugin.disreptask.";

    /**
     * Solution 1 has tasks 10 and 11, solution 2 has task 12, and task 13 belongs to solution 3,
     * which is not selected. The string closes the store and the request.
     */
    private static final String OPEN_TASKS = "'soebs_disrepsolution':[{'id':1,'solutionstatus':'1'},{'id':2,'solutionstatus':'1'}],"
        + "'soebs_disreptask':[{'id':10,'solution':1,'taskstatus':'0'},{'id':11,'solution':1,'taskstatus':'1'},"
        + "{'id':12,'solution':2,'taskstatus':'4'},{'id':13,'solution':3,'taskstatus':'0'}]}}";

    @SuppressWarnings("unchecked")
    private static List<DynamicObject> tasksInOption(JSONObject outcome) {
        // The task operations put a base64-serialized list of DynamicObject into the outcome
        // options under this key. The cast is unchecked.
        return (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(
            outcome.getJSONObject("options").getString("SOEHRR_DISREP_TASK"));
    }

    @Test
    public void d8PublishCreatesOneTaskPerFillObject() throws Exception {
        // Solution 1 has fill targets 7 and 8, and solution 2 has none.
        String publish = "{'entity':'soebs_disrepsolution','plugins':['kd.sihc.soebs.opplugin.disreptask.PublishSolutionOp'],"
            + "'validators':['kd.sihc.soebs.opplugin.validator.reportext.SchemeManageValidator'],'store':{'soebs_disrepsolution':["
            + "{'id':1,'solutionstatus':'0','reportfillentity':[{'target':{'id':7}},{'target':{'id':8}}]},{'id':2,'solutionstatus':'0'}]},";
        JSONObject outcome = run(publish + "'selected':[1]}");
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals("1", row(outcome, "soebs_disrepsolution", 1).getString("solutionstatus"));
        assertEquals(2, outcome.getJSONObject("store").getJSONArray("soebs_disreptask").size());
        // The second task in the options list has target 8, so the tasks follow the order of the
        // fill rows.
        JSONObject task = row(outcome, "soebs_disreptask", tasksInOption(outcome).get(1).getLong("id"));
        assertEquals(Arrays.asList(1L, 8L, "0"), Arrays.asList(task.getLong("solution"),
            task.getJSONObject("target").getLong("id"), task.getString("taskstatus")));

        JSONObject refused = run(publish + "'selected':[2]}");
        // The scheme validator refuses solution 2, and no task table is created.
        assertEquals(Collections.singletonList("填报对象至少有一条分录数据才允许发布"), messages(refused, 2));
        assertNull(refused.getJSONObject("store").get("soebs_disreptask"));
    }

    /**
     * Tasks 10 (status '0') and 12 (status '4') are closed with the stop reason. Task 11 ('1') and
     * task 13 (solution 3) are left alone, so the options list holds exactly two tasks.
     */
    private static void assertClosed(JSONObject outcome, String status) {
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals(status, row(outcome, "soebs_disrepsolution", 2).getString("solutionstatus"));
        for (long id : new long[] {10, 12}) {
            assertEquals(Arrays.asList(status, "到期"), Arrays.asList(row(outcome, "soebs_disreptask", id).getString("taskstatus"),
                row(outcome, "soebs_disreptask", id).getString("reason")));
        }
        assertEquals("1", row(outcome, "soebs_disreptask", 11).getString("taskstatus"));
        assertEquals("0", row(outcome, "soebs_disreptask", 13).getString("taskstatus"));
        assertEquals(2, tasksInOption(outcome).size());
    }

    @Test
    public void d9FinishClosesSolutionsAndTheirOpenTasks() throws Exception {
        // Finishing gives status '2'.
        assertClosed(run(SOLUTIONS + "SolutionFinishOp'],'store':{" + OPEN_TASKS), "2");
    }

    @Test
    public void d10StopClosesSolutionsAndTheirOpenTasks() throws Exception {
        // Stopping gives status '3'.
        assertClosed(run(SOLUTIONS + "SolutionStopOp'],'store':{" + OPEN_TASKS), "3");
    }

    @Test
    public void d11ReportMarksTasksReportedByTheUser() throws Exception {
        // Tasks 1 and 2 start at '0' and '4'. Both become '1', with reporter 1001 and a report
        // time. Task 3 is not selected and stays '0'.
        JSONObject outcome = run(TASKS + "TaskReportOp'],'user':1001,'store':{'soebs_disreptask':["
            + "{'id':1,'taskstatus':'0'},{'id':2,'taskstatus':'4'},{'id':3,'taskstatus':'0'}]}}");
        for (long id : new long[] {1, 2}) {
            assertEquals("1", row(outcome, "soebs_disreptask", id).getString("taskstatus"));
            assertEquals(1001L, row(outcome, "soebs_disreptask", id).getLongValue("reporter"));
            assertNotNull(row(outcome, "soebs_disreptask", id).getString("reporttime"));
        }
        assertEquals("0", row(outcome, "soebs_disreptask", 3).getString("taskstatus"));
    }

    @Test
    public void d12RepulseSendsTasksBackWithOneRecordEach() throws Exception {
        // Both reported tasks go back to '4'. Each gets one record carrying the reject reason, and
        // the records are expected to have ids 3 and 4, that is, the task id plus 2.
        JSONObject outcome = run(TASKS + "TaskRepulseOp'],'store':{'soebs_disreptask':[{'id':1,'taskstatus':'1'},{'id':2,'taskstatus':'1'}]}}");
        assertEquals("4", row(outcome, "soebs_disreptask", 2).getString("taskstatus"));
        assertEquals(2, outcome.getJSONObject("store").getJSONArray("soebs_disreprecord").size());
        for (long task = 1; task <= 2; task++) {
            JSONObject record = row(outcome, "soebs_disreprecord", task + 2);
            assertEquals(Arrays.asList(task, "数据有误"), Arrays.asList(record.getLong("task"), record.getString("reason")));
        }
    }

    @Test
    public void d13AbortEndsTheTasksRunningWorkflows() throws Exception {
        // Only running instances whose businesskey matches a selected task id are aborted.
        // Instance 7 (key 3) keeps running and instance 8 stays completed, while the tasks return
        // to '0'.
        JSONObject outcome = run(TASKS + "TaskWFAbortOp'],'store':{'soebs_disreptask':[{'id':1,'taskstatus':'1'},{'id':2,'taskstatus':'1'}],"
            + "'wf_processinstance':[{'id':5,'businesskey':'1','state':'running'},{'id':6,'businesskey':'2','state':'running'},"
            + "{'id':7,'businesskey':'3','state':'running'},{'id':8,'businesskey':'1','state':'completed'}]}}");
        assertEquals("0", row(outcome, "soebs_disreptask", 1).getString("taskstatus"));
        assertEquals(Arrays.asList("aborted", "aborted", "running", "completed"), Arrays.asList(
            row(outcome, "wf_processinstance", 5).getString("state"), row(outcome, "wf_processinstance", 6).getString("state"),
            row(outcome, "wf_processinstance", 7).getString("state"), row(outcome, "wf_processinstance", 8).getString("state")));
    }

    @Test
    public void disRepStepsOnRecordsInTheWrongStateChangeNothing() throws Exception {
        // one solution already published cancels the whole publish
        JSONObject publish = run(SOLUTIONS + "PublishSolutionOp'],'store':{'soebs_disrepsolution':["
            + "{'id':1,'solutionstatus':'0','reportfillentity':[{'target':{'id':7}}]},{'id':2,'solutionstatus':'1'}]}}");
        assertFalse(publish.getBooleanValue("success"));
        assertEquals("0", row(publish, "soebs_disrepsolution", 1).getString("solutionstatus"));
        assertNull(publish.getJSONObject("store").get("soebs_disreptask"));

        // Task 2 has not been reported, so the repulse fails and task 1 keeps '1'.
        JSONObject repulse = run(TASKS + "TaskRepulseOp'],'store':{'soebs_disreptask':[{'id':1,'taskstatus':'1'},{'id':2,'taskstatus':'0'}]}}");
        assertFalse(repulse.getBooleanValue("success"));
        assertEquals("1", row(repulse, "soebs_disreptask", 1).getString("taskstatus"));

        // a task still to fill among them: the abort does not cancel, but changes nothing
        JSONObject abort = run(TASKS + "TaskWFAbortOp'],'store':{'soebs_disreptask':[{'id':1,'taskstatus':'1'},{'id':2,'taskstatus':'0'}],"
            + "'wf_processinstance':[{'id':5,'businesskey':'1','state':'running'}]}}");
        assertTrue(abort.getBooleanValue("success"));
        assertEquals("running", row(abort, "wf_processinstance", 5).getString("state"));
        assertEquals("1", row(abort, "soebs_disreptask", 1).getString("taskstatus"));
    }
}
