/*
 * Runs research and report-bill operations through the example runner on JSON inputs built from
 * shared fixture strings, then checks the stored rows and the per-record validation messages in
 * each outcome. PLAN, BILLS, researcher() and researchers() supply the store. bills() wraps them
 * into one report-bill input, and status() reads a researcher's two status fields together. Each
 * test builds a fresh input, so no state carries over between tests. Any fragment that leaves a
 * JSON array open must be closed by the caller before the input is run.
 */
package kd.sihc.soebs.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Area R jobs: research plans and tasks, entered results, report bills.
 */
public class ResearchJobsTest extends JobTestSupport {

    /**
     * Package prefix for operation plugins; a plugin is named by appending its class name, or
     * "researcher." plus the class name in bills().
     */
    private static final String OP = "kd.sihc.soebs.opplugin.bakcadre.";

    /**
     * Package prefix for validators, joined to the validator class name the same way as OP.
     */
    private static final String VALIDATOR = "kd.sihc.soebs.opplugin.validator.bakcadre.";

    /** Plan 1 with the orgs 31 (persons 71, 72) and 32 (person 73); task 11 of org 31 researching. */
    private static final String PLAN = "'soebs_researchplan':[{'id':1,'filestatus':'0','baktraininfo':'1','replanentry':["
        + "{'adminorg':{'id':31,'name':'一部'},'replanentity':[{'employee':{'id':71,'person':{'name':'张三'}},'empposorgrel':{'depemp':{'id':81}}},"
        + "{'employee':{'id':72,'person':{'name':'李四'}},'empposorgrel':{'depemp':{'id':82}}}]},"
        + "{'adminorg':{'id':32,'name':'二部'},'replanentity':[{'employee':{'id':73,'person':{'name':'王五'}},'empposorgrel':{'depemp':{'id':83}}}]}]}],"
        + "'soebs_researchtask':[{'id':11,'taskstatus':'0','researchplan':{'id':1,'baktraininfo':'1'}},{'id':12,'taskstatus':'0'}]";

    /** A researcher record: id, employee, task (0 none), survey status, linked bill (0 none). */
    private static String researcher(long id, long employee, long task, String status, long bill) {
        // Task 0 makes both researchplan and researchtask null, so such a record belongs to no
        // plan or task. The conclusion is id % 2, so 101 and 107 get '1' (pass) and 102 gets '0'
        // (fail); bill 0 leaves the record unlinked.
        return "{'id':" + id + ",'employee':{'id':" + employee + "},'fullname':'P" + employee + "','researchplan':"
            + (task == 0 ? "null" : "{'id':1}") + ",'researchtask':" + (task == 0 ? "null" : "{'id':" + task + "}")
            + ",'surverystatus':'" + status + "','reportappr':" + bill + ",'researchresult':'ok','ifresearch':'1','researchconclusion':'"
            + (id % 2) + "'}";
    }

    /** Researchers 101 (pass), 102 (fail) of task 11 and 107 made by proactive research, linked to bills 201, 202 or not. */
    private static String researchers(String status, boolean linked) {
        // The returned array is left open, so every caller must append "]", sometimes after adding
        // more researcher records first. When linked is true, 101 and 102 point at bill 201 and
        // 107 at bill 202; otherwise all three have bill 0.
        return "'soebs_researchernew':[" + researcher(101, 71, 11, status, linked ? 201 : 0) + ","
            + researcher(102, 72, 11, status, linked ? 201 : 0) + "," + researcher(107, 77, 0, status, linked ? 202 : 0);
    }

    /** Bill 201 of task 11 with researchers 101 and 102; bill 202 without task, of manage org 31, with researcher 107. */
    private static final String BILLS = "'soebs_reportappr':[{'id':201,'billno':'R1','billstatus':'B','researchtask':{'id':11},'rserentity':["
        + "{'researcher':{'id':101,'employee':{'id':71},'researchtask':{'id':11}}},{'researcher':{'id':102,'employee':{'id':72},'researchtask':{'id':11}}}]},"
        + "{'id':202,'billno':'R2','billstatus':'B','manageorg':{'id':31},'rserentity':[{'researcher':{'id':107,'employee':{'id':77}}}]}]";

    /**
     * Selection list for bills(), covering both the task bill and the bill without a task.
     */
    private static final String ALL = "201,202";

    /** Task 11 as in PLAN, and linked to bill 201. */
    private static final String TASK = "'id':11,'taskstatus':'0'";

    /**
     * Used with String.replace on a whole input. The TASK text appears only in task 11's entry in
     * PLAN, because task 12 has a different id, so only task 11 becomes reported on bill 201.
     */
    private static final String LINKED_TASK = TASK + ",'isreport':'1','reportappr':201";

    /** The input running the report bill op on the selected bills, with the store added to BILLS and PLAN. */
    private static String bills(String op, String opType, String store, String selected) {
        // The op name is both the operation and the plugin class suffix. The caller's store text
        // goes last inside the store object, so it must be a complete key list such as a closed
        // researchers() array.
        return "{'entity':'soebs_reportappr','operation':'" + op + "','opType':'" + opType + "','plugins':['" + OP
            + "researcher." + op + "'],'store':{" + BILLS + "," + PLAN + "," + store + "},'selected':[" + selected + "]}";
    }

    /**
     * Joins surverystatus and approvestatus, so "DC" means survey status D with approve status C.
     * The researcher must exist in the outcome store.
     */
    private static String status(JSONObject outcome, long researcher) {
        JSONObject row = row(outcome, "soebs_researchernew", researcher);
        return row.getString("surverystatus") + row.getString("approvestatus");
    }

    /**
     * The start input is cut off inside the depemp id so each run can choose it. 81 matches
     * employee 71's depemp in PLAN, while 89 does not.
     */
    @Test
    public void r1StartResearchCreatesTheTasksAndResearchersOfTheGivenOrgs() throws Exception {
        // One entry row targets org 31 with two users, so only org 31's employees 71 and 72 become
        // researchers.
        String start = "{'entity':'soebs_startresearch','operation':'startresearch','plugins':['" + OP + "StartResearchOp'],"
            + "'entities':[{'researchtask':1,'entryentity':[{'org':{'id':31},'user':[{'fbasedataid_id':5},{'fbasedataid_id':6}]}]}],'store':{"
            + PLAN + ",'hrpi_empposorgrel':[{'employee':{'id':71},'depemp':{'id':";
        // allorgs '1' grants every org, and depemp 81 keeps 71's main post unchanged, so the start
        // succeeds.
        JSONObject outcome = run(start + "81},'isprimary':'1','iscurrentversion':'1','businessstatus':'1'}],"
            + "'perm_userorg':[{'user':1,'allorgs':'1'}]}}");
        assertTrue(outcome.getBooleanValue("success"));
        // A successful start moves plan 1's filestatus from '0' to '1'.
        assertEquals("1", row(outcome, "soebs_researchplan", 1).getString("filestatus"));
        JSONArray tasks = outcome.getJSONObject("store").getJSONArray("soebs_researchtask");
        // The new task is appended after the fixture tasks 11 and 12, so it sits at index 2 and
        // brings the count to 3.
        JSONObject task = tasks.getJSONObject(2);
        assertEquals(3, tasks.size());
        assertEquals("0", task.getString("taskstatus"));
        assertEquals(31, task.getJSONObject("adminorg").getLongValue("id"));
        // The two users of the entry row are copied onto the created task.
        assertEquals(2, task.getJSONArray("user").size());
        JSONArray researchers = outcome.getJSONObject("store").getJSONArray("soebs_researchernew");
        // Org 31 has two persons, giving two researchers; index 1 is employee 72, in status A and
        // linked to the new task.
        assertEquals(2, researchers.size());
        assertEquals("李四", researchers.getJSONObject(1).getString("fullname"));
        assertEquals("A", researchers.getJSONObject(1).getString("surverystatus"));
        assertEquals(task.getLongValue("id"), researchers.getJSONObject(1).getJSONObject("researchtask").getLongValue("id"));

        // org 32 no longer permitted, 72 reporting elsewhere, 71's main post changed
        JSONObject refused = run(start + "89},'isprimary':'1','iscurrentversion':'1','businessstatus':'1'}],"
            + "'perm_userorg':[{'user':1,'org':31}],'soebs_researchernew':[" + researcher(109, 72, 0, "E", 0) + "]}}");
        // The refusing store permits only org 31 and uses depemp 89. It also has researcher 109 of
        // employee 72 in status E.
        assertFalse(refused.getBooleanValue("success"));
        // The operation has no record id, so its messages are keyed under 0. Three separate
        // problems are each reported: org 32 lacks permission, employee 72 is already being
        // reported, and employee 71's main post changed.
        assertEquals(Arrays.asList("二部：数据发生变化，已无权限操作。", "P72：该人员正在呈报中，请移除此人员后重试。",
            "张三：该人员主任职发生变动。"), messages(refused, 0));
        // A refused start leaves plan 1 unchanged.
        assertEquals("0", row(refused, "soebs_researchplan", 1).getString("filestatus"));
    }

    /**
     * The replace inserts task 13 with status '1' after task 12. Task 12's only researcher, 103,
     * has its result blanked to ''.
     */
    @Test
    public void r3CompletingATaskNeedsAllResultsAndMovesItsResearchersToBOrF() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_researchtask','operation':'complete','options':{'flag':'allow'},"
            + "'plugins':['" + OP + "CompleteResearchTaskOp'],'validators':['" + VALIDATOR + "ResearchCompleteTaskValidator'],"
            + "'store':{" + PLAN.replace("{'id':12,'taskstatus':'0'}", "{'id':12,'taskstatus':'0'},{'id':13,'taskstatus':'1'}")
            + ",'soebs_researchernew':[" + researcher(101, 71, 11, "A", 0) + "," + researcher(102, 72, 11, "A", 0)
            // task 12 still has a researcher without result
            + "," + researcher(103, 73, 12, "A", 0).replace("'ok'", "''") + "]},'selected':[11,12,13]}");
        // The same refusal covers task 13 (not in status '0') and task 12 (a researcher without a
        // result).
        String message = "仅支持对调研任务状态为“调研中”且已录入调研结果的数据进行操作。";
        assertTrue(messages(outcome, 11).isEmpty());
        assertEquals(Collections.singletonList(message), messages(outcome, 12));
        assertEquals(Collections.singletonList(message), messages(outcome, 13));
        // Only task 11 passes validation, so only it moves from '0' to '1'.
        assertEquals("1", row(outcome, "soebs_researchtask", 11).getString("taskstatus"));
        assertEquals("0", row(outcome, "soebs_researchtask", 12).getString("taskstatus"));
        // The conclusion decides the move: 101 with '1' goes to B, 102 with '0' goes to F, and 103
        // of the refused task stays A.
        assertEquals("B", row(outcome, "soebs_researchernew", 101).getString("surverystatus"));
        assertEquals("F", row(outcome, "soebs_researchernew", 102).getString("surverystatus"));
        assertEquals("A", row(outcome, "soebs_researchernew", 103).getString("surverystatus"));
    }

    /** The entry form of task 11: 101 passed, 102 not, and person 75 added. */
    private static final String ENTRY = "{'id':1,'researchtask':{'id':11},'researchmeet':'1','reportentity':["
        + "{'reresearcher':{'id':101},'reremeetconclusion':'m','reresearchresult':'r','reifresearch':'1','reresearchconclusion':'1'},"
        + "{'reresearcher':{'id':102},'reremeetconclusion':'m','reresearchresult':'r','reifresearch':'1','reresearchconclusion':'0'}],"
        + "'addpersonentity':[{'addemployee':{'id':75,'person':{'name':'赵六'}}}]}";

    /**
     * The store for the entry tests. 101 and 102 start with blank results, and 109 is employee 76
     * in status D with no task, so adding person 76 is refused.
     */
    private static final String ENTRY_STORE = "'store':{" + PLAN + ",'soebs_researchernew':["
        + researcher(101, 71, 11, "A", 0).replace("'ok'", "''") + "," + researcher(102, 72, 11, "A", 0).replace("'ok'", "''")
        + "," + researcher(109, 76, 0, "D", 0) + "]}";

    /**
     * Entry 2 is entry 1 with every meeting conclusion removed; it gets exactly one message, so
     * the missing field is reported once per entry.
     */
    @Test
    public void r4CompletingFromResultEntrySavesTheResultsAndMovesTheResearchersOn() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_researchentry','operation':'complete','options':{'flag':'noAllow'},"
            + "'plugins':['" + OP + "CompleteResearchTaskInEntryResultOp'],'validators':['" + VALIDATOR
            + "ResearchCompleteTaskInEntryResultValidator']," + ENTRY_STORE + ",'entities':[" + ENTRY + ","
            // a meeting conclusion missing
            + ENTRY.replace("'id':1,", "'id':2,").replace("'reremeetconclusion':'m',", "") + "]}");
        assertTrue(messages(outcome, 1).isEmpty());
        assertEquals(1, messages(outcome, 2).size());
        // Completing from the entry sets task 11 to '4' and stamps operatetime.
        JSONObject task = row(outcome, "soebs_researchtask", 11);
        assertEquals("4", task.getString("taskstatus"));
        assertNotNull(task.getString("operatetime"));
        // The entry rows are written onto the researchers: meeting conclusion 'm', result 'r', and
        // 101 moves to B because its entered conclusion is '1'.
        JSONObject passed = row(outcome, "soebs_researchernew", 101);
        assertEquals("B", passed.getString("surverystatus"));
        assertEquals("m", passed.getString("remeetconclusion"));
        assertEquals("r", passed.getString("researchresult"));
        assertEquals("F", row(outcome, "soebs_researchernew", 102).getString("surverystatus"));
        // Person 75 becomes a fourth researcher, appended after 101, 102 and 109 and attached to
        // task 11.
        JSONObject added = outcome.getJSONObject("store").getJSONArray("soebs_researchernew").getJSONObject(3);
        assertEquals("赵六", added.getString("fullname"));
        assertEquals(11, added.getJSONObject("researchtask").getLongValue("id"));
    }

    /**
     * The input is left open after the entities key so each run can supply its own entry list.
     */
    @Test
    public void r5SavingEnteredResultsWritesThemAndStampsTheTask() throws Exception {
        String save = "{'entity':'soebs_researchentry','operation':'save','user':7,'plugins':['" + OP
            + "researcher.EntryResearchResultSaveOp'],'validators':['" + VALIDATOR + "EntryResearchResultSaveValidator'],"
            + ENTRY_STORE + ",'entities':[";
        // The input user 7 is stamped as the task's operator.
        JSONObject outcome = run(save + ENTRY + "]}");
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals(7, row(outcome, "soebs_researchtask", 11).getLongValue("operator"));
        // Saving only writes results; the task stays '0' and researcher 101 stays A, unlike the
        // complete operation.
        assertEquals("0", row(outcome, "soebs_researchtask", 11).getString("taskstatus"));
        assertEquals("1", row(outcome, "soebs_researchernew", 101).getString("researchconclusion"));
        assertEquals("A", row(outcome, "soebs_researchernew", 101).getString("surverystatus"));
        // The added person 75 raises the researcher count from 3 to 4.
        assertEquals(4, outcome.getJSONObject("store").getJSONArray("soebs_researchernew").size());

        // the added person 76 is waiting to enter the pool
        JSONObject refused = run(save + ENTRY.replace("75", "76") + "]}");
        // ENTRY holds "75" only in the added employee id, so the replace swaps in 76, who matches
        // researcher 109 in status D.
        assertEquals(Collections.singletonList("P76：该人员正在待入池，请移除此人员后重试。"), messages(refused, 1));
        // On refusal nothing is written: there is no operator and still only three researchers.
        assertNull(row(refused, "soebs_researchtask", 11).get("operator"));
        assertEquals(3, refused.getJSONObject("store").getJSONArray("soebs_researchernew").size());
    }

    /**
     * Runs two validators with no plugin. Researcher 101 has training info filled for its flag.
     * 102 is in status E in the store, and 103 is not stored at all.
     */
    @Test
    public void r6ResearcherSaveChecks() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_researchernew','operation':'save','validators':['" + VALIDATOR
            + "ResearcherSaveValidator','" + VALIDATOR + "ResearcherEntrySaveValidator'],'store':{'soebs_researchernew':["
            + researcher(101, 71, 11, "B", 0) + "," + researcher(102, 72, 11, "E", 0) + "]},'entities':["
            + "{'id':101,'baktraininfo':'1','traininfo':[{}]},{'id':102},{'id':103,'bakrecominfo':'1','baktraininfo':'1'}]}");
        assertTrue(messages(outcome, 101).isEmpty());
        // 102's stored status E makes the save report that the data changed.
        assertEquals(Collections.singletonList("数据已发生变化，请重新操作。"), messages(outcome, 102));
        // 103 sets the training and recommendation flags without their info, getting one message
        // per flag, training first.
        assertEquals(Arrays.asList("请按要求填写培养情况信息。", "请按要求填写推荐情况信息。"), messages(outcome, 103));
    }

    /**
     * The org prefix ends inside an employee id, so each plan appends the employee it needs.
     */
    @Test
    public void r7ResearchPlanSaveRefusalsComeInStages() throws Exception {
        // The permission row grants user 1 only org 31, and researcher 109 marks employee 73 as
        // being reported.
        String org = "'replanentry':[{'adminorg':{'id':31,'number':'O1','name':'一部'},'replanentity':[{'employee':{'id':";
        JSONObject outcome = run("{'entity':'soebs_researchplan','operation':'save','validators':['" + VALIDATOR
            + "researchplan.BakResearchPlanSaveValidator'],'store':{'perm_userorg':[{'user':1,'org':31}],'soebs_researchernew':["
            + researcher(109, 73, 0, "E", 0) + "]},'entities':[{'id':1," + org + "71}}]}]},"
            + "{'id':2,'bakapply':'1','replanentry':[{'adminorg':{'id':33,'number':'O3','name':'三部'}}]},"
            + "{'id':3,'baksurvey':'1','isimport':'1'},"
            + "{'id':4,'bakrecominfo':'1','filestatus':'0'," + org + "73,'person':{'name':'王五'}}}]}]},"
            + "{'id':5,'bakrecominfo':'1','filestatus':'1'," + org + "71}}]}]},"
            + "{'id':6,'bakrecominfo':'1','filestatus':'0'," + org + "71}}]}]},"
            // the same employee under two org rows
            + "{'id':7,'bakrecominfo':'1','filestatus':'0'," + org + "71}}]},{'adminorg':{'id':31},'replanentity':[{'employee':{'id':71}}]}]}]}");
        // Each plan breaks one rule and gets exactly one message. Plan 1 sets no report-content
        // flag; plan 2 adds org 33, which is not permitted; plan 3 sets the survey flag with
        // isimport but no range.
        assertEquals(Collections.singletonList("请选择后备呈报内容。"), messages(outcome, 1));
        assertEquals(Collections.singletonList("O3-三部：当前所添加的行政组织已无权限。"), messages(outcome, 2));
        assertEquals(Collections.singletonList("请按要求填写调研范围和调研人员信息。"), messages(outcome, 3));
        // Plan 4 lists employee 73, who is being reported through researcher 109.
        assertEquals(Collections.singletonList("王五:调研人员正在呈报中，请移除后重新操作。"), messages(outcome, 4));
        // Plan 5 already has filestatus '1' and is treated as changed data; plan 6 passes.
        assertEquals(Collections.singletonList("数据已发生变化，请重新操作。"), messages(outcome, 5));
        assertTrue(messages(outcome, 6).isEmpty());
        // Plan 7 lists employee 71 under two org rows and still gets no message.
        assertTrue(messages(outcome, 7).isEmpty());
    }

    /**
     * The store is cut off at the bill status so each run chooses bill 201's status for task 11.
     */
    @Test
    public void r8AReportStartsOnlyWithoutALiveBillAndWithAPassedResearcher() throws Exception {
        String check = "{'entity':'soebs_researchtask','operation':'startreport','validators':['" + VALIDATOR
            + "StartReportValidator'],'store':{" + PLAN + "," + researchers("B", false)
            + "],'soebs_reportappr':[{'id':201,'researchtask':{'id':11},'billstatus':'";
        // a discarded bill does not count; 101 passed
        assertTrue(messages(run(check + "F'}]},'selected':[11,12]}"), 11).isEmpty());
        // Status D counts as a live bill and blocks task 11.
        assertEquals(Collections.singletonList("已存在有效的呈报单，不能发起呈报。"),
            messages(run(check + "D'}]},'selected':[11,12]}"), 11));
        // Task 12 has no researcher in the store and so no passing one; it gets the all-failed
        // refusal.
        assertEquals(Collections.singletonList("所有调研人员的调研结论全部为不通过，无法发起呈报。"),
            messages(run(check + "F'}]},'selected':[12,11]}"), 12));
    }

    /**
     * Researcher 108 starts linked to bill 201 but is not on the saved bill's rows. Bill 203 is a
     * live bill of task 12.
     */
    @Test
    public void r9SaveLinksTheTaskAndResearchersToTheBill() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_reportappr','operation':'save','opType':'save','plugins':['" + OP
            + "researcher.ReportApprovalSaveOp'],'store':{" + PLAN + "," + researchers("B", false) + ","
            + researcher(108, 78, 11, "B", 201) + "],'soebs_reportappr':[{'id':203,'researchtask':{'id':12},'billstatus':'B'}]},"
            + "'entities':[{'id':201,'billno':'R1','researchtask':{'id':11},'rserentity':[{'researcher':{'id':101}},{'researcher':{'id':102}}]},"
            // task 12 already has the live bill 203
            + "{'id':205,'billno':'R5','researchtask':{'id':12}},{'id':206,'billno':'R6','rserentity':[{'researcher':{'id':107}}]}]}");
        // Bill 201 is stored, while bill 205, for task 12 with live bill 203, is refused and not
        // stored.
        assertTrue(messages(outcome, 201).isEmpty());
        assertEquals(Collections.singletonList("已存在有效的呈报单，不能保存。"), messages(outcome, 205));
        assertNotNull(row(outcome, "soebs_reportappr", 201));
        assertNull(row(outcome, "soebs_reportappr", 205));
        JSONObject task = row(outcome, "soebs_researchtask", 11);
        // The task gets isreport '1', billno R1 and bill id 201, which concatenate to "1R1201".
        assertEquals("1R1201", task.getString("isreport") + task.getString("reportbillno") + task.getString("reportappr"));
        assertNull(row(outcome, "soebs_researchtask", 12).get("reportappr"));
        JSONObject linked = row(outcome, "soebs_researchernew", 102);
        // Researcher 102 gets billno R1 and bill 201, with survey status B and approve status A.
        assertEquals("R1201BA", linked.getString("reportbillno") + linked.getString("reportappr") + status(outcome, 102));
        // 108 is no longer on the bill
        assertEquals(0, row(outcome, "soebs_researchernew", 108).getLongValue("reportappr"));
        // the second bill of the batch links its researcher too
        assertEquals(206, row(outcome, "soebs_researchernew", 107).getLongValue("reportappr"));
    }

    /**
     * Researcher 108 is employee 77 on the unselected live bill 209, while bill 202 lists employee
     * 77 through researcher 107.
     */
    @Test
    public void r10SubmitNeedsAProcessAndPutsTheResearchersInReporting() throws Exception {
        // 77 is on the live bill 209 with another researcher
        String store = researchers("B", false) + "," + researcher(108, 77, 0, "E", 209) + "]";
        // A wf_process row for the bill entity lets submit go ahead.
        JSONObject outcome = run(bills("ReportApprovalSubmitOp", "submit",
            store + ",'wf_process':[{'entitynumber':'soebs_reportappr'}]", ALL));
        assertTrue(messages(outcome, 201).isEmpty());
        // Bill 202 is refused because its employee 77 is already on bill 209; bill 201 passes.
        assertEquals(Collections.singletonList("P77:调研人员正在呈报中，请移除后重新操作。"), messages(outcome, 202));
        JSONObject reported = row(outcome, "soebs_researchernew", 101);
        // Submitting bill 201 gives 101 isreport '1', billno R1, bill 201, survey E and approve B.
        assertEquals("1R1201EB", reported.getString("isreport") + reported.getString("reportbillno")
            + reported.getString("reportappr") + status(outcome, 101));
        // 102 failed research yet moves like 101, because submit does not check conclusions.
        assertEquals("EB", status(outcome, 102));
        // Refused bill 202 leaves 107 in B.
        assertEquals("B", row(outcome, "soebs_researchernew", 107).getString("surverystatus"));
        assertEquals(201, row(outcome, "soebs_researchtask", 11).getLongValue("reportappr"));

        // Without a wf_process row, the whole run fails and 101 stays B.
        JSONObject noProcess = run(bills("ReportApprovalSubmitOp", "submit", store, ALL));
        assertFalse(noProcess.getBooleanValue("success"));
        assertEquals("请先配置呈报审批流程。", messages(noProcess, 201).get(0));
        assertEquals("B", row(noProcess, "soebs_researchernew", 101).getString("surverystatus"));
    }

    /**
     * Submit-and-effect on both bills moves researchers to D with approve C.
     */
    @Test
    public void r11SubmitAndEffectMovesResearchersOnWithOnePoolMatterEach() throws Exception {
        JSONObject outcome = run(bills("ReportApprSubmitEffectOp", "audit", researchers("B", false) + "]", ALL));
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals("DC", status(outcome, 101));
        assertEquals("DC", status(outcome, 107));
        assertEquals(201, row(outcome, "soebs_researchtask", 11).getLongValue("reportappr"));
        // the bill without task goes through its own path only
        JSONArray matters = outcome.getJSONObject("store").getJSONArray("soebs_intopoolperson");
        // Three pool matters are created, one each for 101, 102 and 107. The first comes from bill
        // 202: employee 77, researcher 107 and manage org 31 copied from the bill.
        assertEquals(3, matters.size());
        JSONObject matter = matters.getJSONObject(0);
        assertEquals("0", matter.getString("filestatus"));
        assertEquals(77, matter.getJSONObject("employee").getLongValue("id"));
        assertEquals(107, matter.getLongValue("researcherid"));
        assertEquals(31, matter.getJSONObject("manageorg").getLongValue("id"));
        // The next matter carries plan 1 from its task's plan.
        assertEquals(1, matters.getJSONObject(1).getJSONObject("researchplan").getLongValue("id"));
    }

    /**
     * Researcher 108 is on unselected bill 209, so it keeps status E.
     */
    @Test
    public void r12ApprovedBillsPutTheirResearchersInThePendingPool() throws Exception {
        JSONObject outcome = run(bills("ReportApprAuditOp", "audit",
            researchers("E", true) + "," + researcher(108, 78, 0, "E", 209) + "]", ALL));
        assertEquals("DC", status(outcome, 102));
        assertEquals("DC", status(outcome, 107));
        assertEquals("E", row(outcome, "soebs_researchernew", 108).getString("surverystatus"));
        // Three matters again, one per researcher on the selected bills.
        assertEquals(3, outcome.getJSONObject("store").getJSONArray("soebs_intopoolperson").size());
    }

    /**
     * Only bill 201 is selected: its researchers 101 and 102 become F with approve E, and 107 is
     * untouched.
     */
    @Test
    public void r13NotApprovedStopsTheResearchersOfTaskBills() throws Exception {
        JSONObject outcome = run(bills("ReportApprAuditNotPassOp", "", researchers("E", true) + "]", "201"));
        assertEquals("FE", status(outcome, 101));
        assertEquals("FE", status(outcome, 102));
        assertEquals("E", row(outcome, "soebs_researchernew", 107).getString("surverystatus"));
        // A bill without a task moves its researcher to B, not F.
        JSONObject noTask = run(bills("ReportApprAuditNotPassOp", "", researchers("E", true) + "]", "202"));
        assertEquals("BE", status(noTask, 107));
    }

    /**
     * Both kinds of bill send their researchers back to survey B with approve D.
     */
    @Test
    public void r14ResubmitAfterRejectPutsTheResearchersBackToReport() throws Exception {
        JSONObject outcome = run(bills("ReportApprRejectToSubmitOp", "", researchers("E", true) + "]", ALL));
        assertEquals("BD", status(outcome, 101));
        assertEquals("BD", status(outcome, 107));
    }

    /**
     * Unsubmit restores B with approve A and sets bill 201's status to A.
     */
    @Test
    public void r15UnsubmitPutsTheResearchersBackAsAfterSave() throws Exception {
        JSONObject outcome = run(bills("ReportApprUnsubmitOp", "unsubmit", researchers("E", true) + "]", ALL));
        assertEquals("BA", status(outcome, 102));
        assertEquals("BA", status(outcome, 107));
        assertEquals("A", row(outcome, "soebs_reportappr", 201).getString("billstatus"));
    }

    /**
     * Linking task 11 to bill 201 first lets the test see discard reset isreport to '0' and
     * reportappr to 0. Task researcher 101 goes to BF, while proactive 107 goes to FF.
     */
    @Test
    public void r16DiscardFreesTaskResearchersAndEndsProactiveOnes() throws Exception {
        JSONObject outcome = run(bills("ReportApprDiscardOp", "", researchers("E", true) + "]", ALL).replace(TASK, LINKED_TASK));
        assertEquals("BF", status(outcome, 101));
        assertEquals("FF", status(outcome, 107));
        JSONObject task = row(outcome, "soebs_researchtask", 11);
        assertEquals("00", task.getString("isreport") + task.getString("reportappr"));
    }

    /**
     * Attachment 1 belongs to researcher 101, 2 to researcher 109, which is not in the store, and
     * 3 to the bill entity with the same bill id as 1.
     */
    @Test
    public void r17DeleteRemovesProactiveResearchersAndUnlinksTheTaskOnes() throws Exception {
        JSONObject outcome = run(bills("ReportApprDeleteOp", "delete", researchers("B", true) + "],'bos_attachment':["
            + "{'id':1,'entity':'soebs_researchernew','billid':101},{'id':2,'entity':'soebs_researchernew','billid':109},"
            + "{'id':3,'entity':'soebs_reportappr','billid':101}]", ALL).replace(TASK, LINKED_TASK));
        assertTrue(outcome.getBooleanValue("success"));
        // Bill 201 and proactive researcher 107 are removed; task researcher 101 stays but loses
        // its bill link.
        assertNull(row(outcome, "soebs_reportappr", 201));
        assertNull(row(outcome, "soebs_researchernew", 107));
        assertEquals(0, row(outcome, "soebs_researchernew", 101).getLongValue("reportappr"));
        // 102 is unlinked with its survey status kept at B, and task 11 loses its bill id.
        assertEquals("B", row(outcome, "soebs_researchernew", 102).getString("surverystatus"));
        assertEquals(0, row(outcome, "soebs_researchtask", 11).getLongValue("reportappr"));
        // Only attachment 1 is removed; 2 and 3 stay, although 3 has the same bill id under
        // another entity.
        assertNull(row(outcome, "bos_attachment", 1));
        assertNotNull(row(outcome, "bos_attachment", 2));
        assertNotNull(row(outcome, "bos_attachment", 3));
    }
}
