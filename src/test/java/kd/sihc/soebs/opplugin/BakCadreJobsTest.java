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
 * Area B and R jobs: reserve cadre files, the pool, research and report bills.
 */
public class BakCadreJobsTest extends JobTestSupport {

    /**
     * Opening of a plugins entry up to the package prefix; each test appends the class name and
     * closes it with '], and a second plug-in in the same list is written with its full name.
     */
    private static final String OP = "'plugins':['kd.sihc.soebs.opplugin.bakcadre.";

    /**
     * Validator counterpart of OP, closed the same way by the tests that use it.
     */
    private static final String VALIDATOR = "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.";

    /** One rule for manage org 100: target 7 trains 6 months, target 8 twelve; the tip is 30 days before expiry. */
    private static final String CONFIG = "'soebs_bakconfig':[{'id':90,'groupentity':[{'groupname':'R1','rulecadsubentity':"
        + "[{'orgscopes':[{'fbasedataid':{'id':100}}],'isunifyptime':'0','tipdays':30}],'subentryentity':"
        + "[{'trainobjective':{'id':7},'trainperiodenty':6},{'trainobjective':{'id':8},'trainperiodenty':12}]}]}]";

    /** Current valid reserve file n of employee 5n, person 6n (name A, B, ..., number Pn, person index 7n), org 100. */
    private static String file(int n, String more) {
        // The digit is concatenated, not added: n = 2 gives employee 52, person 62, person index
        // 72, name B and number P2. The more text is spliced in before the closing brace, so a
        // repeated key such as businessstatus or manageorg overrides the default, as tests b6 and
        // b11 rely on.
        return "{'id':" + n + ",'boid':" + n + ",'employee':{'id':5" + n + "},'person':{'id':6" + n + ",'name':'"
            + (char) ('A' + n - 1) + "','number':'P" + n + "','personindexid':7" + n + "},'manageorg':{'id':100},"
            + "'iscurrentversion':'1','businessstatus':'1','datastatus':'1'" + more + "}";
    }

    private static String files(String... files) {
        return "'soebs_bakcadrefile':[" + String.join(",", files) + "]";
    }

    private static int count(JSONObject outcome, String table) {
        JSONArray rows = outcome.getJSONObject("store").getJSONArray(table);
        // A table the run never wrote is absent rather than empty, so it counts as 0.
        return rows == null ? 0 : rows.size();
    }

    @Test
    public void b1AddStoresTheFileAndItsPeriodAndCancelsThePeriodWhenTheFileIsRefused() throws Exception {
        // Shared request: backFileId 5 becomes the new file's id, and training target 8 (twelve
        // months in CONFIG) sets the term. The store already holds file 1 of employee 51, and the
        // employee and person are appended per call.
        String add = "{'entity':'soebs_bakcadrefile','operation':'addbakfile'," + OP + "AddBakFileOp'],'options':{'backFileId':'5',"
            + "'childEntity':{'$base64':{'traininfo':[{'traintarget':{'id':8}}]}},'attachmentData':{'panel':[{'name':'a.pdf'}]}},"
            + "'store':{" + CONFIG + "," + files(file(1, "")) + "},'entities':[{'validdate':'2026-01-01','manageorg':{'id':100},";
        JSONObject added = run(add + "'employee':{'id':52},'person':{'id':62,'name':'B'}}]}");
        assertTrue(added.getBooleanValue("success"));
        JSONObject created = row(added, "soebs_bakcadrefile", 5);
        // The validdate 2026-01-01 plus target 8's twelve months gives 2027-01-01; the tip comes
        // 30 days earlier, on 2026-12-02.
        assertEquals("2027-01-01 00:00:00", created.getString("expdate"));
        assertEquals("2026-12-02 00:00:00", created.getString("exptipdate"));
        // The period belongs to the person, not the employee, and starts as the current version.
        JSONObject period = added.getJSONObject("store").getJSONArray("soecs_bakcadreperiod").getJSONObject(0);
        assertEquals(62, period.getJSONObject("person").getLongValue("id"));
        assertEquals("1", period.getString("iscurrentversion"));
        // The attachment from attachmentData is filed against the period's id, not the file's id.
        assertEquals(period.getLongValue("id"), added.getJSONObject("store").getJSONArray("bos_attachment").getJSONObject(0).getLongValue("billid"));
        // Record type 1 marks an addition, as b12 also shows; type 2 marks a term change (b2) and
        // type 3 an exit (b8, b9).
        assertEquals("1", added.getJSONObject("store").getJSONArray("soebs_bakcadrerecord").getJSONObject(0).getString("recordtype"));

        // the employee already has a current valid file
        JSONObject refused = run(add + "'employee':{'id':51},'person':{'id':61,'name':'A'}}]}");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals("A：已存在后备干部档案，无法重复添加。", refused.getString("message"));
        // Nothing of the refused add is stored: no file 5, no period and no attachment.
        assertNull(row(refused, "soebs_bakcadrefile", 5));
        assertEquals(0, count(refused, "soecs_bakcadreperiod"));
        assertEquals(0, count(refused, "bos_attachment"));
    }

    @Test
    public void b1APersonWithAnOpenPeriodGetsNoNewFile() throws Exception {
        // Person 62 has a current period ending 2999-12-31, which counts as open; no file exists,
        // so the refusal comes from the period alone.
        JSONObject outcome = run("{'entity':'soebs_bakcadrefile','operation':'addbakfile'," + OP + "AddBakFileOp'],"
            + "'options':{'backFileId':'5','childEntity':{'$base64':{}}},'store':{'soecs_bakcadreperiod':[{'id':3,'boid':3,"
            + "'person':{'id':62},'iscurrentversion':'1','enddate':'2999-12-31'}]},"
            + "'entities':[{'employee':{'id':52,'name':'B'},'person':{'id':62}}]}");
        assertFalse(outcome.getBooleanValue("success"));
        // The message uses the name B, which here is given only on the employee.
        assertEquals("B：存在未关闭的后备干部时间段，无法新增。", outcome.getString("message"));
        // The open period is left untouched and no file is written.
        assertEquals(1, count(outcome, "soecs_bakcadreperiod"));
        assertEquals(0, count(outcome, "soebs_bakcadrefile"));
    }

    @Test
    public void b2ChangedTargetsMakeANewPeriodVersionAndMoveExpiry() throws Exception {
        // Period 92 belongs to person 62, whose file 2 runs from 2025-01-01 to 2026-01-01, twelve
        // months from its current target 8; the entity's new target is appended per call.
        String plan = "{'entity':'soecs_bakcadreperiod','operation':'addperoid'," + OP + "AddBakPeroidOp'],"
            + "'options':{'id':'92','bakFileId':'2'},'store':{" + CONFIG + "," + files(file(1, ""), file(2, ",'validdate':"
            + "'2025-01-01','expdate':'2026-01-01'")) + ",'soecs_bakcadreperiod':[{'id':92,'boid':92,'person':{'id':62},"
            + "'iscurrentversion':'1','businessstatus':'1','enddate':'2999-12-31','traininfo':[{'traintarget':{'id':8}}]}]},"
            + "'entities':[{'traininfo':[{'traintarget':{'id':";
        JSONObject changed = run(plan + "7}}]}]}");
        // Switching to target 7 cuts the term to six months: 2025-01-01 plus 6 months gives
        // 2025-07-01.
        assertEquals("2025-07-01 00:00:00", row(changed, "soebs_bakcadrefile", 2).getString("expdate"));
        // The old row stays but loses its current flag; the new version is the second row and
        // shares boid 92.
        assertEquals("0", row(changed, "soecs_bakcadreperiod", 92).getString("iscurrentversion"));
        JSONObject version = changed.getJSONObject("store").getJSONArray("soecs_bakcadreperiod").getJSONObject(1);
        assertEquals(92, version.getLongValue("boid"));
        assertEquals("1", version.getString("iscurrentversion"));
        JSONObject record = changed.getJSONObject("store").getJSONArray("soebs_bakcadrerecord").getJSONObject(0);
        assertEquals("2", record.getString("recordtype"));
        assertEquals(2, record.getLongValue("bakcadrefile"));
        // The change record ties to file 2 and quotes the old and new expiry before the reason.
        assertTrue(record.getString("note").startsWith("有效期由“2026-01-01”调整为“2025-07-01”。原因：培养目标变更"));
        // File 1, which belongs to another person, keeps its null expiry.
        assertNull(row(changed, "soebs_bakcadrefile", 1).getString("expdate"));

        // the same targets: a new version, the expiry left as it was
        JSONObject same = run(plan + "8}}]}]}");
        assertEquals("2026-01-01 00:00:00", row(same, "soebs_bakcadrefile", 2).getString("expdate"));
        // Two rows confirm the extra version, and with no expiry change no record is logged.
        assertEquals(2, count(same, "soecs_bakcadreperiod"));
        assertEquals(0, count(same, "soebs_bakcadrerecord"));
    }

    @Test
    public void b3ExtendMovesExpiryAndLogsARecord() throws Exception {
        // The pre-op, the op and the validator run together, and period 6 is in months. Files 1
        // and 2 have expiries, file 3 has none and file 4 is marked datastatus -1; all four are
        // selected.
        JSONObject outcome = run("{'entity':'soebs_bakcadrefile','operation':'delay'," + OP + "BakCadreExpirationPreOp',"
            + "'kd.sihc.soebs.opplugin.bakcadre.BakCadreExpirationOp']," + VALIDATOR + "BakCadreDelayValidator'],"
            + "'options':{'period':'6','reason':{'zh_CN':'工作需要'}},'user':7,'store':{" + CONFIG + "," + files(
            file(1, ",'expdate':'2026-10-31'"), file(2, ",'expdate':'2026-01-31'"), file(3, ""),
            file(4, ",'expdate':'2026-01-31','datastatus':'-1'")) + "},'selected':[1,2,3,4]}");
        // Files 3 and 4 each get exactly one message and are skipped, while files 1 and 2 go
        // through.
        assertEquals(Collections.singletonList("仅支持对后备干部档案有到期日期的数据进行操作。"), messages(outcome, 3));
        assertEquals(Collections.singletonList("数据已发生变化，请重新操作。"), messages(outcome, 4));
        JSONObject first = row(outcome, "soebs_bakcadrefile", 1);
        // 2026-10-31 plus six months lands in April, which has 30 days, giving 2027-04-30; the tip
        // is 30 days earlier, 2027-03-31.
        assertEquals("2027-04-30 00:00:00", first.getString("expdate"));
        assertEquals("2027-03-31 00:00:00", first.getString("exptipdate"));
        // The modifier is the request's user 7, and the delay reason keeps its localized form.
        assertEquals(7, first.getLongValue("modifier"));
        assertEquals("工作需要", first.getJSONObject("delayreason").getString("zh_CN"));
        // File 2's expiry 2026-01-31 moves to 2026-07-31, and its expstatus becomes 1.
        assertEquals("1", row(outcome, "soebs_bakcadrefile", 2).getString("expstatus"));
        assertEquals("2026-07-31 00:00:00", row(outcome, "soebs_bakcadrefile", 2).getString("expdate"));
        // File 4 was refused, so its expstatus stays null.
        assertNull(row(outcome, "soebs_bakcadrefile", 4).getString("expstatus"));
        JSONArray records = outcome.getJSONObject("store").getJSONArray("soebs_bakcadrerecord");
        // There is one record for each of the two extended files, and the second holds file 2's
        // note.
        assertEquals(2, records.size());
        assertEquals("有效期由“2026-01-31”调整为“2026-07-31”。原因：工作需要", records.getJSONObject(1).getString("note"));
    }

    @Test
    public void b4OnlyPendingToDosOfFilesNotInAnExitPass() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_bakcadretodolist','operation':'remove'," + OP + "BakCadreTodoRemovePreOp'],"
            + VALIDATOR + "BakCadreTodoStatusValidator'],'store':{'soebs_bakremoveappr':[{'id':300,'billstatus':'B'}],"
            + files(file(1, ""), file(2, ""), file(3, ",'removebakappid':300"), file(4, ",'bakexitdate':'2099-01-01'"))
            + ",'soebs_bakcadretodolist':[{'id':11,'person':{'personindexid':71},'operatestatus':'1'},"
            + "{'id':12,'person':{'personindexid':72},'operatestatus':'2'},{'id':13,'person':{'personindexid':73},'operatestatus':'1'},"
            + "{'id':14,'person':{'personindexid':74},'operatestatus':'1'}]},'selected':[11,12,13,14]}");
        assertTrue(messages(outcome, 11).isEmpty());
        assertEquals(Collections.singletonList("仅支持对后备干部档案操作状态为“待处理”的数据进行操作。"), messages(outcome, 12));
        assertEquals(Collections.singletonList("已存在流程中的后备干部退出申请单。"), messages(outcome, 13));
        assertEquals(Collections.singletonList("后备干部档案“待失效”，无需退出。"), messages(outcome, 14));
    }

    @Test
    public void b5ToDoRemovalTakesFilesOutNowOrAtTheFutureDate() throws Exception {
        String remove = "{'entity':'soebs_bakcadretodolist','operation':'remove'," + OP + "BakCadreTodoRemoveOp'],"
            + "'store':{" + files(file(1, ""), file(2, ""), file(3, "")) + ",'soecs_bakcadreperiod':[{'id':21,'boid':21,"
            + "'person':{'id':61},'iscurrentversion':'1','enddate':'2999-12-31'}],'soebs_bakcadretodolist':[{'id':11,"
            + "'person':{'personindexid':71}},{'id':12,'person':{'personindexid':72}}]},'selected':[11,12],'options':"
            + "{'appsituation':'已谈话','reason':'调离','exitTypeId':'3','removebakappid':'400','bakexitdate':";
        // An exit date that has already come takes the files out at once: businessstatus -1, the
        // period closed, a snapshot for each file and a record carrying the reason.
        JSONObject now = run(remove + "'2026-01-01 00:00:00'}}");
        for (long id : new long[] {1, 2}) {
            assertEquals("-1", row(now, "soebs_bakcadrefile", id).getString("businessstatus"));
            assertEquals("已谈话", row(now, "soebs_bakcadrefile", id).getString("appsituation"));
        }
        assertEquals("1", row(now, "soebs_bakcadrefile", 3).getString("businessstatus"));
        assertFalse(row(now, "soecs_bakcadreperiod", 21).getString("enddate").startsWith("2999"));
        assertEquals(2, count(now, "soebs_bakcadrefilesnap"));
        assertEquals("调离", now.getJSONObject("store").getJSONArray("soebs_bakcadrerecord").getJSONObject(0).getString("note"));

        // A future date only marks the files: they stay valid with the date and application id
        // 400, the period stays open and no snapshot is taken.
        JSONObject later = run(remove + "'2099-01-01 00:00:00'}}");
        JSONObject pending = row(later, "soebs_bakcadrefile", 1);
        assertEquals("1", pending.getString("businessstatus"));
        assertEquals("2099-01-01 00:00:00", pending.getString("bakexitdate"));
        assertEquals(400, pending.getLongValue("removebakappid"));
        assertEquals("2999-12-31 00:00:00", row(later, "soecs_bakcadreperiod", 21).getString("enddate"));
        assertEquals(0, count(later, "soebs_bakcadrefilesnap"));
    }

    @Test
    public void b6SaveLinksTheListedFilesAndUnlinksTheOthers() throws Exception {
        // Store: saved bill 300 (status A) holds files 1 and 3, submitted bill 301 (status B)
        // holds file 4, file 5 has an exit date and file 6 is in manage org 200. Four bills are
        // saved in one run.
        JSONObject outcome = run("{'entity':'soebs_bakremoveappr','operation':'save','opType':'save'," + OP + "BakRemoveApprSaveOp'],"
            + VALIDATOR + "BakRemoveAppStateValidator'],'store':{'soebs_bakremoveappr':[{'id':300,'billstatus':'A'},"
            + "{'id':301,'billstatus':'B'}]," + files(file(1, ",'removebakappid':300"), file(2, ""), file(3, ",'removebakappid':300"),
            file(4, ",'removebakappid':301"), file(5, ",'bakexitdate':'2099-01-01'"), file(6, ",'manageorg':{'id':200}")) + "},'entities':["
            // a past exit date, then files of two manage orgs: the bills after them are still checked
            + "{'id':320,'entryentity':[{'bakcadre':{'id':2},'bakexitdate':'2020-01-01'}]},"
            + "{'id':330,'entryentity':[{'bakcadre':{'id':2},'bakexitdate':'2099-01-01'},{'bakcadre':{'id':6},'bakexitdate':'2099-01-01'}]},"
            // saved again with its own file 1: a saved bill does not hold its files against itself
            + "{'id':300,'billno':'TC-1','billstatus':'A','entryentity':[{'bakcadre':{'id':1},'bakexitdate':'2099-01-01'},"
            + "{'bakcadre':{'id':2},'bakexitdate':'2099-01-01'}]},{'id':310,'billno':'TC-3','billstatus':'A','entryentity':"
            + "[{'bakcadre':{'id':5},'bakexitdate':'2099-01-01'},{'bakcadre':{'id':4},'bakexitdate':'2099-01-01'}]}]}");
        assertTrue(messages(outcome, 300).isEmpty());
        assertEquals(Collections.singletonList("请按要求填写“后备干部退出日期“。"), messages(outcome, 320));
        assertEquals(Collections.singletonList("仅支持相同干部管理权组织的后备干部一起发起退出申请，请调整。"), messages(outcome, 330));
        // Bill 310's messages follow its row order: file 5 already has an exit date and file 4
        // sits on submitted bill 301. Each message is prefixed with the person's name and number,
        // E and P5 or D and P4.
        assertEquals(Arrays.asList("EP5: 数据已发生变化，请重新操作。", "DP4: 已存在流程中的后备干部退出申请单。"), messages(outcome, 310));
        // Saving relinks files: file 1 gets bill 300's number, file 2 is newly linked, and file 3,
        // dropped from the bill, is unlinked to 0.
        assertEquals("TC-1", row(outcome, "soebs_bakcadrefile", 1).getString("removebakappno"));
        assertEquals(300, row(outcome, "soebs_bakcadrefile", 2).getLongValue("removebakappid"));
        assertEquals(0, row(outcome, "soebs_bakcadrefile", 3).getLongValue("removebakappid"));
        // File 4 stays with bill 301, and the refused bill 310 is not stored.
        assertEquals(301, row(outcome, "soebs_bakcadrefile", 4).getLongValue("removebakappid"));
        assertNull(row(outcome, "soebs_bakremoveappr", 310));
    }

    @Test
    public void b7SubmitNeedsAnApprovalProcessThenLinksTheFiles() throws Exception {
        // Bill 300 lists files 1 and 2, while file 3 is linked to it in the store; the request is
        // closed per call, with or without a process row.
        String submit = "{'entity':'soebs_bakremoveappr','operation':'submit','opType':'submit'," + OP + "BakRemoveApprSubmitOp'],"
            + "'entities':[{'id':300,'billno':'TC-1','entryentity':[{'bakcadre':{'id':1}},{'bakcadre':{'id':2}}]}],'store':{"
            + files(file(1, ""), file(2, ""), file(3, ",'removebakappid':300"));
        // There is no wf_process row for the bill's entity, so the submit is refused, the bill is
        // not stored and file 3 keeps its link.
        JSONObject refused = run(submit + "}}");
        assertEquals(Collections.singletonList("请先配置后备干部退出申请流程。"), messages(refused, 300));
        assertNull(row(refused, "soebs_bakremoveappr", 300));
        assertEquals(300, row(refused, "soebs_bakcadrefile", 3).getLongValue("removebakappid"));

        // With a process registered the bill moves to B, the listed files link to 300, and file 3,
        // no longer listed, is unlinked.
        JSONObject submitted = run(submit + ",'wf_process':[{'id':9,'entitynumber':'soebs_bakremoveappr'}]}}");
        assertEquals("B", row(submitted, "soebs_bakremoveappr", 300).getString("billstatus"));
        assertEquals(300, row(submitted, "soebs_bakcadrefile", 1).getLongValue("removebakappid"));
        assertEquals(300, row(submitted, "soebs_bakcadrefile", 2).getLongValue("removebakappid"));
        assertEquals(0, row(submitted, "soebs_bakcadrefile", 3).getLongValue("removebakappid"));
    }

    /** Bill 300 with a past exit date for file 1 and a future one for file 2, run by the plug-in. */
    private static JSONObject runExitBill(String plugin) throws Exception {
        // Files 1 and 2 already link to bill 300, each has an open period (21 and 22), and exit
        // type 3, the situation and the reason sit on the bill.
        return run("{'entity':'soebs_bakremoveappr','operation':'audit','opType':'audit'," + OP + plugin + "'],'store':{"
            + files(file(1, ",'removebakappid':300"), file(2, ",'removebakappid':300"), file(3, ""))
            + ",'soecs_bakcadreperiod':[{'id':21,'boid':21,'person':{'id':61},'iscurrentversion':'1','enddate':'2999-12-31'},"
            + "{'id':22,'boid':22,'person':{'id':62},'iscurrentversion':'1','enddate':'2999-12-31'}]},'entities':[{'id':300,"
            + "'billno':'TC-1','exittype':{'id':3},'appsituation':'已谈话','reason':'调离','entryentity':["
            + "{'bakcadre':{'id':1},'bakexitdate':'2026-06-01'},{'bakcadre':{'id':2},'bakexitdate':'2099-06-01'}]}]}");
    }

    /**
     * File 1's exit date 2026-06-01 counts as already reached, so the file is taken out: status
     * -1, the exit type set, period 21 ended on that date, a snapshot of employee 51 made invalid
     * from that date, and a type 3 record. File 2's 2099-06-01 only stores the date and situation
     * and leaves period 22 open. File 3 is not on the bill and gets no date.
     */
    private static void assertExitNowAndLater(JSONObject outcome) {
        JSONObject gone = row(outcome, "soebs_bakcadrefile", 1);
        assertEquals("-1", gone.getString("businessstatus"));
        assertEquals(3, gone.getJSONObject("exittype").getLongValue("id"));
        assertEquals("2026-06-01 00:00:00", row(outcome, "soecs_bakcadreperiod", 21).getString("enddate"));
        JSONObject snap = outcome.getJSONObject("store").getJSONArray("soebs_bakcadrefilesnap").getJSONObject(0);
        assertEquals(51, snap.getJSONObject("employee").getLongValue("id"));
        assertEquals("2026-06-01 00:00:00", snap.getString("invaliddate"));
        assertEquals("3", outcome.getJSONObject("store").getJSONArray("soebs_bakcadrerecord").getJSONObject(0).getString("recordtype"));
        JSONObject pending = row(outcome, "soebs_bakcadrefile", 2);
        assertEquals("1", pending.getString("businessstatus"));
        assertEquals("2099-06-01 00:00:00", pending.getString("bakexitdate"));
        assertEquals("已谈话", pending.getString("appsituation"));
        assertEquals("2999-12-31 00:00:00", row(outcome, "soecs_bakcadreperiod", 22).getString("enddate"));
        assertNull(row(outcome, "soebs_bakcadrefile", 3).getString("bakexitdate"));
    }

    @Test
    public void b8SubmitEffectTakesPastRowsOutNowAndDatesTheOthers() throws Exception {
        // Submit-and-effect and approval must produce the same result, hence the shared
        // assertions.
        assertExitNowAndLater(runExitBill("BakRemoveApprSubmitEffectOp"));
    }

    @Test
    public void b9ApprovalTakesPastRowsOutNowAndDatesTheOthers() throws Exception {
        assertExitNowAndLater(runExitBill("BakRemoveApprAuditOp"));
    }

    @Test
    public void b10DeletingABillUnlinksItsFiles() throws Exception {
        // Deleting bill 300 clears the id and number on files 1 and 2, while file 3 of bill 301
        // keeps its link.
        JSONObject outcome = run("{'entity':'soebs_bakremoveappr','operation':'delete','opType':'delete'," + OP
            + "BakRemoveApprDeleteOp'],'store':{'soebs_bakremoveappr':[{'id':300},{'id':301}]," + files(file(1,
            ",'removebakappid':300,'removebakappno':'TC-1'"), file(2, ",'removebakappid':300"), file(3, ",'removebakappid':301"))
            + "},'selected':[300]}");
        assertNull(row(outcome, "soebs_bakremoveappr", 300));
        assertEquals(0, row(outcome, "soebs_bakcadrefile", 1).getLongValue("removebakappid"));
        assertNull(row(outcome, "soebs_bakcadrefile", 1).getString("removebakappno"));
        assertEquals(0, row(outcome, "soebs_bakcadrefile", 2).getLongValue("removebakappid"));
        assertEquals(301, row(outcome, "soebs_bakcadrefile", 3).getLongValue("removebakappid"));
    }

    @Test
    public void b11DirectRemovalChecksThenTakesFilesOutNowOrLater() throws Exception {
        // Direct removal on files: 1 and 2 are plain, 3 has an exit date, 4 is already invalid
        // (businessstatus -1) and 5 sits on submitted bill 300. Exit type 3 and the date come in
        // the options, and the date is appended per call.
        String remove = "{'entity':'soebs_bakcadrefile','operation':'removebakcadre'," + OP + "RemoveBakCadrePreOp',"
            + "'kd.sihc.soebs.opplugin.bakcadre.RemoveBakCadreOp']," + VALIDATOR + "RemoveBakCadreValidator'],"
            + "'store':{'soebs_bakremoveappr':[{'id':300,'billstatus':'B'}]," + files(file(1, ""), file(2, ""),
            file(3, ",'bakexitdate':'2099-01-01'"), file(4, ",'businessstatus':'-1'"), file(5, ",'removebakappid':300"))
            + "},'selected':[1,2,3,4,5],'options':{'appsituation':'已谈话','reason':'调离','exittype':{'$base64':{'id':3}},"
            + "'removebakappid':'400','bakexitdate':";
        JSONObject now = run(remove + "'2026-06-01 00:00:00'}}");
        // Refusals are prefixed with the person's name, and files 3, 4 and 5 stay as they were.
        assertEquals(Collections.singletonList("C: 后备干部档案待失效，无需退出。"), messages(now, 3));
        assertEquals(Collections.singletonList("D: 后备干部档案已发生变化，无需退出。"), messages(now, 4));
        assertEquals(Collections.singletonList("E: 已存在流程中的后备干部退出申请单。"), messages(now, 5));
        assertEquals("-1", row(now, "soebs_bakcadrefile", 1).getString("businessstatus"));
        assertEquals("-1", row(now, "soebs_bakcadrefile", 2).getString("businessstatus"));
        assertEquals("1", row(now, "soebs_bakcadrefile", 5).getString("businessstatus"));
        // Only files 1 and 2 leave now, each with a snapshot.
        assertEquals(2, count(now, "soebs_bakcadrefilesnap"));

        JSONObject later = run(remove + "'2099-06-01 00:00:00'}}");
        // A future date keeps file 2 valid with that date; refused file 3 keeps its own
        // 2099-01-01, and file 5 gets no date.
        assertEquals("2099-06-01 00:00:00", row(later, "soebs_bakcadrefile", 2).getString("bakexitdate"));
        assertEquals("1", row(later, "soebs_bakcadrefile", 2).getString("businessstatus"));
        assertEquals("2099-01-01 00:00:00", row(later, "soebs_bakcadrefile", 3).getString("bakexitdate"));
        assertNull(row(later, "soebs_bakcadrefile", 5).getString("bakexitdate"));
        assertEquals(0, count(later, "soebs_bakcadrefilesnap"));
    }

    @Test
    public void b12DeleteRemovesTheFileItsOpenPeriodAndLatestAddRecord() throws Exception {
        // Files 1 and 3 come from source 1 and file 2 from source 3. Person 61 has closed period
        // 21, an open period with boid 23 in two versions, an older record 31 with no file, and
        // file 1's add record 32.
        JSONObject outcome = run("{'entity':'soebs_bakcadrefile','operation':'delete','opType':'delete'," + OP + "DeleteBakFileOp'],"
            + VALIDATOR + "DeleteBakCadreValidator'],'store':{" + files(file(1, ",'initdatasource':'1'"),
            file(2, ",'initdatasource':'3'"), file(3, ",'initdatasource':'1'")) + ",'soebs_bakcadrerecord':["
            + "{'id':31,'person':61,'recordtype':'1','recorddate':'2020-01-01'},{'id':32,'person':61,'bakcadrefile':1,"
            + "'recordtype':'1','recorddate':'2025-01-01'},{'id':33,'person':63,'bakcadrefile':3,'recordtype':'2'}],"
            + "'soecs_bakcadreperiod':[{'id':21,'person':{'id':61},'iscurrentversion':'1','startdate':'2020-01-01','enddate':"
            + "'2021-01-01'},{'id':22,'boid':23,'person':{'id':61},'iscurrentversion':'0','enddate':'2999-12-31'},{'id':23,"
            + "'boid':23,'person':{'id':61},'iscurrentversion':'1','startdate':'2025-01-01','enddate':'2999-12-31'}],"
            + "'soebs_bakcadretodolist':[{'id':41,'person':{'personindexid':71}},{'id':42,'person':{'personindexid':72}}]},"
            + "'selected':[1,2,3]}");
        // Only file 1 is deleted: file 2's source 3 and file 3's state both refuse deletion.
        assertEquals(Collections.singletonList("B: 仅支持对数据来源为手动新增或初始化的数据进行删除操作。"), messages(outcome, 2));
        assertEquals(Collections.singletonList("C: 后备干部档案已发生变化，无法删除。"), messages(outcome, 3));
        assertNull(row(outcome, "soebs_bakcadrefile", 1));
        assertNotNull(row(outcome, "soebs_bakcadrefile", 2));
        assertEquals("-1", row(outcome, "soebs_bakcadretodolist", 41).getString("datastatus"));
        assertNull(row(outcome, "soebs_bakcadretodolist", 42).getString("datastatus"));
        // Both rows of open period 23 are removed, leaving only closed period 21.
        assertEquals(1, count(outcome, "soecs_bakcadreperiod"));
        // Only file 1's latest add record 32 is removed; record 31, which has no file, and file
        // 3's record 33 stay.
        assertNotNull(row(outcome, "soebs_bakcadrerecord", 31));
        assertNull(row(outcome, "soebs_bakcadrerecord", 32));
        assertNotNull(row(outcome, "soebs_bakcadrerecord", 33));
    }

    @Test
    public void b13SaveStoresTheEnteredInfoOnTheMatter() throws Exception {
        // Entity 1 carries the entered meeting time and conclusion, and matter 2 is not in the
        // request.
        JSONObject outcome = run("{'entity':'soebs_intopoolperson','operation':'savetobeintopool'," + OP + "SaveTobeIntoPoolOp'],"
            + "'store':{'soebs_intopoolperson':[{'id':1,'employee':{'id':51},'filestatus':'0'},{'id':2,'filestatus':'0'}]},"
            + "'entities':[{'id':1,'meettime':'2026-11-01','meetconclusion':'1'}]}");
        JSONObject matter = row(outcome, "soebs_intopoolperson", 1);
        assertEquals("2026-11-01 00:00:00", matter.getString("meettime"));
        assertEquals("1", matter.getString("meetconclusion"));
        // Fields that are not sent, such as employee, keep their stored values.
        assertEquals(51, matter.getJSONObject("employee").getLongValue("id"));
        assertNull(row(outcome, "soebs_intopoolperson", 2).getString("meettime"));
    }

    @Test
    public void b14GenerationCheckReadsTheCommitteeSetting() throws Exception {
        // Matter 1 is to be generated (filestatus 0) with a passing committee result, matter 2 has
        // a failing one, matter 3 is already generated (status 1, name C) and matter 4 is in
        // status 3. The ifptycmmte value of setting 1010 is appended per call.
        String create = "{'entity':'soebs_intopoolperson','operation':'createbakcadre'," + OP + "CreateBakcadreOp'],"
            + "'selected':[1,2,3,4],'store':{'soebs_intopoolperson':[{'id':1,'filestatus':'0','bakexamine':true,"
            + "'meetconclusion':'1'},{'id':2,'filestatus':'0','bakexamine':true,'meetconclusion':'0'},{'id':3,"
            + "'fullname':'C','filestatus':'1'},{'id':4,'filestatus':'3'}],'soecs_systemconfig':[{'id':1010,'ifptycmmte':";
        JSONObject on = run(create + "'1'}]}}");
        // The operation reports failure even though matter 1 passes.
        assertFalse(on.getBooleanValue("success"));
        assertTrue(messages(on, 1).isEmpty());
        assertEquals(Collections.singletonList("党委会审核结果为不通过，无法生成后备档案。"), messages(on, 2));
        assertEquals(Collections.singletonList("C：已存在后备干部档案，无法重复生成。"), messages(on, 3));
        assertEquals(Collections.singletonList("仅支持对待入池人员状态为“待生成”且党委会结果为“通过”的数据进行操作。"), messages(on, 4));

        // With the setting off, the committee result is not checked, so matter 2 passes; matters 3
        // and 4 are still refused on their status.
        JSONObject off = run(create + "'0'}]}}");
        assertTrue(messages(off, 2).isEmpty());
        assertEquals(1, messages(off, 3).size());
        assertEquals(1, messages(off, 4).size());
    }

    @Test
    public void b16MattersDueTodayBecomeFilesAndLaterOnesWaitForTheSchedule() throws Exception {
        // Matters 1 and 2 belong to employees 51 and 52, who both start on 2020-01-01, with
        // researchers 101 and 102 in status D and plans 7 and 8. Only plan 7 has a task, in status
        // 4, and meeting times are appended per call.
        String create = "{'entity':'soebs_createbakfile','operation':'createbakfile'," + OP + "CreateBakFileOp'],"
            + VALIDATOR + "CreateBakFileValidator'],'store':{'soebs_intopoolperson':["
            + "{'id':1,'employee':{'id':51},'researcherid':101,'researchplan':{'id':7},'filestatus':'0'},"
            + "{'id':2,'employee':{'id':52},'researcherid':102,'researchplan':{'id':8},'filestatus':'0'}],"
            + "'soebs_employee':[{'id':51,'person':{'id':61,'name':'A'},'startdate':'2020-01-01'},"
            + "{'id':52,'person':{'id':62,'name':'B'},'startdate':'2020-01-01'}],"
            + "'soebs_researchernew':[{'id':101,'surverystatus':'D'},{'id':102,'surverystatus':'D'}],"
            + "'soebs_researchplan':[{'id':7,'filestatus':'1'},{'id':8,'filestatus':'1'}],"
            + "'soebs_researchtask':[{'id':9,'researchplan':{'id':7},'taskstatus':'4'}]},"
            + "'entities':[{'entryentity':[{'id':1,'employeeid':51,'fullname':'A','meettime':";
        // a meeting before the employee's start date is refused and nothing is generated
        JSONObject refused = run(create + "'2019-06-01'},{'id':2,'employeeid':52,'fullname':'B','meettime':'2099-01-01'}]}]}");
        // One meeting before the start date fails the whole run: matter 1 stays at 0 and no file
        // is made, even though matter 2 was valid.
        assertFalse(refused.getBooleanValue("success"));
        assertEquals("0", row(refused, "soebs_intopoolperson", 1).getString("filestatus"));
        assertEquals(0, count(refused, "soebs_bakcadrefile"));

        JSONObject outcome = run(create + "'2026-12-01'},{'id':2,'employeeid':52,'fullname':'B','meettime':'2099-01-01'}]}]}");
        assertTrue(outcome.getBooleanValue("success"));
        JSONObject file = outcome.getJSONObject("store").getJSONArray("soebs_bakcadrefile").getJSONObject(0);
        assertEquals(51, file.getJSONObject("employee").getLongValue("id"));
        // The meeting time becomes the new file's valid date.
        assertEquals("2026-12-01 00:00:00", file.getString("validdate"));
        assertEquals(1, count(outcome, "soebs_bakcadrefile"));
        // Generation moves the matter to 1, its researcher to C (已入池) and plan 7's file status to
        // 2.
        assertEquals("1", row(outcome, "soebs_intopoolperson", 1).getString("filestatus"));
        assertEquals("C", row(outcome, "soebs_researchernew", 101).getString("surverystatus"));
        assertEquals("2", row(outcome, "soebs_researchplan", 7).getString("filestatus"));
        // the later matter waits: marked to generate at its meeting time, the schedule enabled
        assertEquals("2", row(outcome, "soebs_intopoolperson", 2).getString("filestatus"));
        assertEquals("2099-01-01 00:00:00", row(outcome, "soebs_intopoolperson", 2).getString("waitgenerationtime"));
        assertEquals("D", row(outcome, "soebs_researchernew", 102).getString("surverystatus"));
        assertEquals("1", row(outcome, "soebs_researchplan", 8).getString("filestatus"));
        assertEquals("1", outcome.getJSONObject("store").getJSONArray("sch_schedule").getJSONObject(0).getString("enable"));
    }

    @Test
    public void b15OnlyMattersToGeneratePassTheCommitteeInfoCheck() throws Exception {
        JSONObject outcome = run("{'entity':'soebs_intopoolperson','operation':'enterptycmmteinfo',"
            + "'plugins':['kd.sihc.soebs.opplugin.bakcadre.EnterPtyCmmteInfoPreOp'],"
            + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.EnterPtyCmmteInfoValidator'],"
            + "'store':{'soebs_intopoolperson':[{'id':1,'filestatus':'0'},{'id':2,'filestatus':'1'},{'id':3}]},"
            + "'selected':[1,2,3]}");
        // Only matter 1, in status 0, passes; matter 3, which has no status, is refused too, and
        // the run still reports success.
        assertTrue(messages(outcome, 1).isEmpty());
        assertEquals(Collections.singletonList("仅支持对档案状态为“待生成”的数据进行操作。"), messages(outcome, 2));
        assertEquals(1, messages(outcome, 3).size());
        assertTrue(outcome.getBooleanValue("success"));
    }

    @Test
    public void b17MoreThanTenRecipientsInOneRowIsRefused() throws Exception {
        // Builds eleven recipient entries with fbasedataid 1 to 11; person ids are capped at 10,
        // so entries 10 and 11 share person 10.
        StringBuilder eleven = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            // the same person picked twice counts twice
            eleven.append(i == 1 ? "" : ",").append("{'fbasedataid':{'id':").append(i).append(",'person':{'id':")
                .append(Math.min(i, 10)).append("}}}");
        }
        // Cuts at the last ',{' to keep the first ten entries.
        String ten = eleven.substring(0, eleven.lastIndexOf(",{"));
        JSONObject outcome = run("{'entity':'soebs_noticeconfig','operation':'save',"
            + "'validators':['kd.sihc.soebs.opplugin.validator.bakcadre.RecipientQuantityValidator'],'entities':["
            + "{'id':1,'entryentity':[{'recipients':[" + ten + "]},{'recipients':[" + ten + "]}]},"
            + "{'id':2,'entryentity':[{'recipients':[]},{'recipients':[" + eleven + "]}]}]}");
        // Bill 1 has twenty recipients over two rows and passes, so the cap of 10 applies per row.
        // Bill 2's eleven entries hold only ten distinct persons and are still refused.
        assertTrue(messages(outcome, 1).isEmpty());
        assertEquals(Collections.singletonList("每个行政组织通知接收人员上限为10人，请调整。"), messages(outcome, 2));
    }

    @Test
    public void r2UrgentTimeIsStampedOnTheListedTasksAndThePlan() throws Exception {
        // The entity names plan 5 and tasks 6 and 7, while plan 9 and task 8 are in the store but
        // not listed.
        JSONObject outcome = run("{'entity':'soebs_urgentsend','operation':'urgentsend',"
            + "'plugins':['kd.sihc.soebs.opplugin.bakcadre.UrgentSendOp'],"
            + "'store':{'soebs_researchplan':[{'id':5},{'id':9}],'soebs_researchtask':[{'id':6},{'id':7},{'id':8}]},"
            + "'entities':[{'planid':5,'entryentity':[{'taskid':6},{'taskid':7}]}]}");
        assertTrue(outcome.getBooleanValue("success"));
        // Only the listed plan and tasks receive urgenttime.
        assertNotNull(row(outcome, "soebs_researchplan", 5).getString("urgenttime"));
        assertNull(row(outcome, "soebs_researchplan", 9).getString("urgenttime"));
        assertNotNull(row(outcome, "soebs_researchtask", 6).getString("urgenttime"));
        assertNotNull(row(outcome, "soebs_researchtask", 7).getString("urgenttime"));
        assertNull(row(outcome, "soebs_researchtask", 8).getString("urgenttime"));
    }
}
