/*
 * Runs the cadre-ledger operation plugins and validators through the inherited run helper and
 * checks what each run returns. Each request is single-quoted JSON that names an entity, an
 * operation, plugins or validators, a starting store and either entities or selected ids. The
 * outcome carries a success flag, the store as it stands after the operation and per-row messages.
 * APPOINTMENTS and LEDGER are starting stores that the tests splice into requests. ledger builds a
 * request for user 1001 against LEDGER, and field reads one value out of a row in the outcome.
 * Every test builds its own store, so no state carries from one test to the next.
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
import com.alibaba.fastjson.JSONPath;

/**
 * Area C jobs: the cadre ledger.
 */
public class CadreFileJobsTest extends JobTestSupport {

    /**
     * Person 21 is the current version and person 22 is not, because its iscurrentversion is '0'.
     * Each person has an empcadre row that points through appremoverel to an appointment dated
     * 2026-03-01, and that date is the start the quit end date is compared against.
     */
    private static final String APPOINTMENTS = "'store':{"
        + "'hrpi_person':[{'id':21,'personindexid':31,'iscurrentversion':'1'},{'id':22,'personindexid':32,'iscurrentversion':'0'}],"
        + "'hrpi_empcadre':[{'id':41,'person':{'id':21,'personindexid':31},'enddate':'2999-12-31','iscurrentversion':'1','appremoverel':51},"
        + "{'id':42,'person':{'id':22,'personindexid':32},'enddate':'2999-12-31','iscurrentversion':'1','appremoverel':52}],"
        + "'hrpi_appointremoverel':[{'id':51,'appointdate':'2026-03-01','person':{'id':21,'personindexid':31}},"
        + "{'id':52,'appointdate':'2026-03-01','person':{'id':22,'personindexid':32}}]}";

    @Test
    public void c1EndDateBeforeTheAppointmentStartIsRefused() throws Exception {
        // Entity 1 ends on 2026-01-01, before person 21's start of 2026-03-01, so it is refused.
        // Entity 2 ends on exactly 2026-03-01 and passes, so only an earlier end date is refused.
        JSONObject outcome = run("{'entity':'soebs_quitdatesetting','operation':'submit',"
            + "'plugins':['kd.sihc.soebs.opplugin.cadrefile.CadreFileQuitDateOp']," + APPOINTMENTS + ",'entities':["
            + "{'id':1,'entryentity':[{'cadrefile':{'id':11,'person':{'id':21,'name':'张三'}},'enddate':'2026-01-01'}]},"
            + "{'id':2,'entryentity':[{'cadrefile':{'id':11,'person':{'id':21,'name':'张三'}},'enddate':'2026-03-01'}]},"
            // no current version of the person: nothing to compare against
            + "{'id':3,'entryentity':[{'cadrefile':{'id':12,'person':{'id':22,'name':'李四'}},'enddate':'2026-01-01'}]},"
            // no end date given: nothing to compare
            + "{'id':4,'entryentity':[{'cadrefile':{'id':11,'person':{'id':21,'name':'张三'}}}]}]}");
        // The message is prefixed with the person's name taken from the entry's cadrefile.
        assertEquals(Collections.singletonList("张三：结束日期应晚于任命开始日期。"), messages(outcome, 1));
        assertTrue(messages(outcome, 2).isEmpty());
        assertTrue(messages(outcome, 3).isEmpty());
        assertTrue(messages(outcome, 4).isEmpty());
    }

    @Test
    public void c8OnlyPendingToDosPassTheQuitPreCheck() throws Exception {
        // A to-do with operatestatus '1' is pending and one with '2' is not. The request prefix is
        // left open so that each call can append its own selection.
        String quit = "{'entity':'soebs_cadretodolist','operation':'quit',"
            + "'plugins':['kd.sihc.soebs.opplugin.cadrefile.CadreTodoListQuitPreOp'],"
            + "'store':{'soebs_cadretodolist':[{'id':1,'operatestatus':'1'},{'id':2,'operatestatus':'2'}]},";
        JSONObject passed = run(quit + "'selected':[1]}");
        assertTrue(passed.getBooleanValue("success"));

        // A single non-pending row fails the whole run, yet the message goes only to row 2 and row
        // 1 gets none.
        JSONObject refused = run(quit + "'selected':[1,2]}");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals(Collections.singletonList("仅允许操作“待处理”的数据。"), messages(refused, 2));
        assertTrue(messages(refused, 1).isEmpty());
    }

    /** Files 1, 2 (persons 31, 32) under the user's org 100, file 3 (person 33) under org 200; to-dos 5, 6 pending. */
    private static final String LEDGER = "'store':{'perm_userorg':[{'id':90,'user':1001,'org':100}],"
        + "'hrpi_person':[{'id':21,'personindexid':31,'name':'张三丰'}],'soebs_cadrefile':["
        + file(1, 31, 100) + "," + file(2, 32, 100) + "," + file(3, 33, 200) + "],'soebs_cadretodolist':["
        + "{'id':5,'person':{'id':21,'personindexid':31},'manageorg':{'id':100},'operatestatus':'1','ignorereason':'重复'},"
        + "{'id':6,'person':{'id':22,'personindexid':32},'manageorg':{'id':100},'operatestatus':'1','ignorereason':''},"
        + "{'id':7,'person':{'id':23,'personindexid':33},'manageorg':{'id':200},'operatestatus':'2'}]}";

    /**
     * Builds a current, in-office file row whose person id is the index id minus 10. For example,
     * file(1, 31, 100) gives person 21 with index 31 under org 100, which matches hrpi_person 21
     * and to-do 5.
     */
    private static String file(long id, long pid, long org) {
        return String.format("{'id':%d,'person':{'id':%d,'personindexid':%d},'manageorg':{'id':%d},"
            + "'iscurrentversion':'1','businessstatus':'1','cadrestatus':'1'}", id, pid - 10, pid, org);
    }

    /**
     * User 1001 manages only org 100, through perm_userorg row 90. The options text goes inside
     * braces, so callers pass bare key:value pairs, and an empty string gives an empty options
     * object.
     */
    private static JSONObject ledger(String entity, String operation, String plugin, String options, String selected)
        throws ReflectiveOperationException {
        return run("{'entity':'" + entity + "','operation':'" + operation + "','user':1001,"
            + "'plugins':['kd.sihc.soebs.opplugin.cadrefile." + plugin + "'],'options':{" + options + "}," + LEDGER
            + ",'selected':[" + selected + "]}");
    }

    /**
     * String.valueOf turns a number into its decimal text and an absent path into "null". Because
     * of this, assertions compare strings such as "101" whether the option supplied the org as
     * text or as a number.
     */
    private static String field(JSONObject outcome, String table, long id, String path) {
        return String.valueOf(JSONPath.eval(row(outcome, table, id), "$." + path));
    }

    @Test
    public void c2FilesOfManagedCadresAreClosedWithTheirQuitDetails() throws Exception {
        // quitInfoMap is keyed by file id. File 2 gets an empty entry and is still closed.
        String quit = "'quitInfoMap':{'1':{'quitdate':'2026-06-30','quitreason':'退休'},'2':{}}";
        JSONObject outcome = ledger("soebs_cadrefile", "quit", "CadreFileQuitOp", quit, "1,2");
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals("0", field(outcome, "soebs_cadrefile", 1, "cadrestatus"));
        assertEquals("退休", field(outcome, "soebs_cadrefile", 1, "quitreason"));
        assertEquals("0", field(outcome, "soebs_cadrefile", 2, "cadrestatus"));
        // To-do 6 belongs to person 32, whose file 2 was quit. It is marked handled, with status
        // '2' and the acting user 1001 as handler.
        assertEquals("2", field(outcome, "soebs_cadretodolist", 6, "operatestatus"));
        assertEquals("1001", field(outcome, "soebs_cadretodolist", 6, "handler.id"));

        // file 3 is under an org the user does not manage
        JSONObject refused = ledger("soebs_cadrefile", "quit", "CadreFileQuitOp", quit, "1,3");
        // File 3 sits under org 200, which user 1001 does not manage. That one refusal fails the
        // run, so file 1 keeps cadrestatus '1' as well.
        assertFalse(refused.getBooleanValue("success"));
        assertEquals(Collections.singletonList("已不是您当前管理的在任干部。"), messages(refused, 3));
        assertEquals("1", field(refused, "soebs_cadrefile", 1, "cadrestatus"));
    }

    @Test
    public void c3FilesMoveToTheNewManageOrg() throws Exception {
        // newManageOrg is keyed by person index id, not by file id. Its values may be text or
        // numbers.
        JSONObject outcome = ledger("soebs_cadrefile", "transmit", "CadreFileTransmitOp",
            "'newManageOrg':{'31':'101','32':102}", "1,2");
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals("101", field(outcome, "soebs_cadrefile", 1, "manageorg.id"));
        assertEquals("102", field(outcome, "soebs_cadrefile", 2, "manageorg.id"));

        JSONObject refused = ledger("soebs_cadrefile", "transmit", "CadreFileTransmitOp",
            "'newManageOrg':{'31':'101','32':100}", "1,2");
        // Person 32 would move to org 100, where file 2 already is, so that row is refused. File 1
        // keeps org 100 too, which means nothing is applied when any row is refused.
        assertEquals(Collections.singletonList("干部管理权组织无变更。"), messages(refused, 2));
        assertEquals("100", field(refused, "soebs_cadrefile", 1, "manageorg.id"));

        // no new org given for person 32
        JSONObject missing = ledger("soebs_cadrefile", "transmit", "CadreFileTransmitOp", "'newManageOrg':{'31':'101'}", "1,2");
        // A person with no entry in newManageOrg is treated like one whose org does not change.
        assertEquals(Collections.singletonList("干部管理权组织无变更。"), messages(missing, 2));
    }

    @Test
    public void c4ToDosBecomeFilesAndAMessageIsSent() throws Exception {
        // The store starts with three files, and the two pending to-dos append files at positions
        // 3 and 4 in selection order. Position 3 comes from to-do 5 (person 21), which is the only
        // person with an hrpi_person row to copy the name from.
        JSONObject outcome = ledger("soebs_cadretodolist", "createfile", "CadreTodoListCreateFileOp", "", "5,6");
        assertTrue(outcome.getBooleanValue("success"));
        JSONArray files = outcome.getJSONObject("store").getJSONArray("soebs_cadrefile");
        assertEquals(5, files.size());
        // the new file's copy of person 21 is brought up to date from hrpi_person
        assertEquals("张三丰", JSONPath.eval(files.get(3), "$.person.name"));
        assertEquals("1", JSONPath.eval(files.get(4), "$.cadrestatus"));
        assertEquals(100L, JSONPath.eval(files.get(4), "$.manageorg.id"));
        assertEquals("2", field(outcome, "soebs_cadretodolist", 5, "operatestatus"));
        // One message covers the whole batch, listing the person ids 21 and 22 in the order the
        // to-dos were selected.
        JSONObject message = outcome.getJSONObject("store").getJSONArray("mq_message").getJSONObject(0);
        assertEquals("createCadreFile", message.getString("type"));
        assertEquals(Arrays.asList(21L, 22L), message.getJSONArray("personids").toJavaList(Long.class));

        // To-do 7 has status '2', so the run creates no file at all and the file count stays at 3.
        JSONObject refused = ledger("soebs_cadretodolist", "createfile", "CadreTodoListCreateFileOp", "", "5,7");
        assertEquals(Collections.singletonList("仅允许操作“待处理”的数据。"), messages(refused, 7));
        assertEquals(3, refused.getJSONObject("store").getJSONArray("soebs_cadrefile").size());
    }

    @Test
    public void c5ToDoTransferMovesThePersonsFiles() throws Exception {
        // CadreFileInfo is keyed by person index id. Each to-do therefore moves the files of its
        // person, so to-do 5 moves file 1 and to-do 6 moves file 2.
        JSONObject outcome = ledger("soebs_cadretodolist", "dotransmit", "CadreTodoListDoTransmitOp",
            "'CadreFileInfo':{'31':101,'32':102}", "5,6");
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals("101", field(outcome, "soebs_cadrefile", 1, "manageorg.id"));
        assertEquals("102", field(outcome, "soebs_cadrefile", 2, "manageorg.id"));
        assertEquals("2", field(outcome, "soebs_cadretodolist", 6, "operatestatus"));

        JSONObject refused = ledger("soebs_cadretodolist", "dotransmit", "CadreTodoListDoTransmitOp",
            "'CadreFileInfo':{'31':101,'32':100}", "5,6");
        // Person 32 is already under org 100, so to-do 6 is refused. To-do 5 stays pending, which
        // shows that none of the batch is applied.
        assertEquals(Collections.singletonList("干部管理权组织无变更。"), messages(refused, 6));
        assertEquals("1", field(refused, "soebs_cadretodolist", 5, "operatestatus"));
    }

    @Test
    public void c6ToDosWithAReasonAreIgnored() throws Exception {
        // ignoretype comes from the options and is written onto each ignored to-do, while
        // ignorereason stays as stored on the row.
        JSONObject outcome = ledger("soebs_cadretodolist", "ignore", "CadreTodoListIgnoreOp",
            "'ignoreinfo':{'ignoretype':'2'}", "5,6");
        // Unlike the other to-do operations, a refused row here does not fail the run. To-do 5 is
        // still ignored while to-do 6 gets a message.
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals("3", field(outcome, "soebs_cadretodolist", 5, "operatestatus"));
        assertEquals("重复", field(outcome, "soebs_cadretodolist", 5, "ignorereason"));
        assertEquals("2", field(outcome, "soebs_cadretodolist", 5, "ignoretype"));
        assertEquals("1001", field(outcome, "soebs_cadretodolist", 5, "handler.id"));
        assertNotNull(row(outcome, "soebs_cadretodolist", 5).getString("handletime"));
        // a blank reason
        assertEquals(Collections.singletonList("请填写“忽略原因”。"), messages(outcome, 6));
        assertEquals("1", field(outcome, "soebs_cadretodolist", 6, "operatestatus"));
    }

    @Test
    public void c7ToDoQuitClosesThePersonsFiles() throws Exception {
        // Here the options are keyed directly by person index id, with no wrapping map. Person 31
        // gets a quit date, and person 32 is closed without one.
        String quit = "'31':{'quitdate':'2026-06-30'}";
        JSONObject outcome = ledger("soebs_cadretodolist", "quit", "CadreTodoListQuitOp", quit, "5,6");
        assertTrue(outcome.getBooleanValue("success"));
        assertEquals("2026-06-30", field(outcome, "soebs_cadrefile", 1, "quitdate"));
        assertEquals("0", field(outcome, "soebs_cadrefile", 2, "cadrestatus"));
        // File 3 belongs to person 33, whose to-do 7 was not selected, so it stays in office.
        assertEquals("1", field(outcome, "soebs_cadrefile", 3, "cadrestatus"));
        assertEquals("2", field(outcome, "soebs_cadretodolist", 5, "operatestatus"));

        // To-do 7 is not pending, so file 1 stays open even though to-do 5 alone would have closed
        // it.
        JSONObject refused = ledger("soebs_cadretodolist", "quit", "CadreTodoListQuitOp", quit, "5,7");
        assertEquals(Collections.singletonList("仅允许操作“待处理”的数据。"), messages(refused, 7));
        assertEquals("1", field(refused, "soebs_cadrefile", 1, "cadrestatus"));
    }

    /**
     * The template takes the operation name and then the entity list. The store holds certificate
     * type 1010, two education records whose boid equals their id, and certificate 11 for record
     * 1.
     */
    private static final String EDU = "{'entity':'soebs_pereduexp','operation':'%s',"
        + "'plugins':['kd.sihc.soebs.opplugin.cadrefile.attache.EduexpSaveOp'],'store':{'hrpi_certtype':[{'id':1010}],"
        + "'hrpi_pereduexp':[{'id':1,'boid':1,'education':'本科'},{'id':2,'boid':2,'education':'硕士'}],"
        + "'hrpi_pereduexpcert':[{'id':11,'pereduexp':1,'certtype':1010,'number':'C-1'}]},'entities':[%s]}";

    @Test
    public void c9EducationRecordsAreInsertedOrUpdatedWithTheirCertificates() throws Exception {
        // Certificate fields carry the suffix _1010, which ties them to type 1010. The number '
        // C-9 ' is expected back trimmed as 'C-9'.
        JSONObject inserted = run(String.format(EDU, "save", "{'education':'本科','operatetype_1010':'1','number_1010':' C-9 '},"
            + "{'education':'博士','admissiondate':'2010-09-01','gradutiondate':'2014-07-01'}"));
        assertTrue(inserted.getBooleanValue("success"));
        JSONArray records = inserted.getJSONObject("store").getJSONArray("hrpi_pereduexp");
        // The two inserted records are appended at positions 2 and 3. Each takes its own id as its
        // boid, and the first one owns the new certificate.
        long id = records.getJSONObject(2).getLongValue("id");
        assertEquals(id, records.getJSONObject(2).getLongValue("boid"));
        assertEquals("博士", records.getJSONObject(3).getString("education"));
        JSONObject cert = inserted.getJSONObject("store").getJSONArray("hrpi_pereduexpcert").getJSONObject(1);
        assertEquals(Arrays.asList("C-9", id, 1010L),
            Arrays.asList(cert.getString("number"), cert.getLong("pereduexp"), cert.getLong("certtype")));

        String changedCert = "{'id':1,'education':'本科','operatetype_1010':'1','number_1010':'C-2'}";
        // Certificate 11 of record 1 is rewritten with number 'C-2' through the same _1010 fields,
        // and record 2 changes its education.
        JSONObject updated = run(String.format(EDU, "update", changedCert + ",{'id':2,'education':'博士'}"));
        assertTrue(updated.getBooleanValue("success"));
        assertEquals("C-2", field(updated, "hrpi_pereduexpcert", 11, "number"));
        assertEquals("博士", field(updated, "hrpi_pereduexp", 2, "education"));

        // record 2 is unchanged: the whole operation is cancelled
        JSONObject unchanged = run(String.format(EDU, "update", changedCert + ",{'id':2,'education':'硕士'}"));
        assertFalse(unchanged.getBooleanValue("success"));
        assertEquals("the entity has not changed.", unchanged.getString("message"));
        assertEquals("C-1", field(unchanged, "hrpi_pereduexpcert", 11, "number"));
    }

    @Test
    public void c10ImportedEducationRecordsAreChecked() throws Exception {
        String validator = "'validators':['kd.sihc.soebs.opplugin.validator.cadrefile.attache.PereduexpinfoValidator']";
        // Entity 1 starts in 2099, which draws only the admission message even though its
        // graduation is also in the future. Entity 2 draws three messages in the order asserted
        // below. Entity 3 has graduateschool 1000 with a filled schoolrecord and a schoolsystem of
        // 0, and it passes.
        JSONObject imported = run("{'entity':'soebs_pereduexp','operation':'importnew'," + validator + ",'entities':["
            + "{'id':1,'admissiondate':'2099-09-01','gradutiondate':'2100-07-01','schoolsystem':4},"
            + "{'id':2,'admissiondate':'2014-09-01','gradutiondate':'2013-07-01','graduateschool':{'id':1000},"
            + "'schoolrecord':'','schoolsystem':-1},"
            + "{'id':3,'admissiondate':'2014-09-01','gradutiondate':'2017-07-01','graduateschool':{'id':1000},"
            + "'schoolrecord':'夜大','schoolsystem':0}]}");
        assertEquals(Collections.singletonList("入学日期应早于当前日期。"), messages(imported, 1));
        assertEquals(Arrays.asList("入学日期应小于毕业日期。", "其他院校值不能为空。", "学制(年)为非负数字。"), messages(imported, 2));
        assertTrue(messages(imported, 3).isEmpty());

        // The metadata supplies the label used in the first message. Stored record 1 (boid 1,
        // person A1) is marked highest degree. Entity 1 would clear that flag and is refused,
        // while entity 2 sets it and passes. Entity 3, with boid 9 and person A2, matches no
        // stored row, so its message names both keys.
        JSONObject overridden = run("{'entity':'soebs_pereduexp','operation':'importoverride'," + validator + ","
            + "'metadata':{'soebs_pereduexp':{'properties':{'boid':'','person':'','iscadrehighestdegree':'最高学历'}}},"
            + "'store':{'hrpi_pereduexp':[{'id':1,'boid':1,'person':{'number':'A1'},'iscadrehighestdegree':'1',"
            + "'iscurrentversion':'1','datastatus':'1','initstatus':'2'}]},'entities':["
            + "{'id':1,'boid':1,'person':{'number':'A1'},'iscadrehighestdegree':false},"
            + "{'id':2,'boid':1,'person':{'number':'A1'},'iscadrehighestdegree':true},"
            + "{'id':3,'boid':9,'person':{'number':'A2'}}]}");
        assertEquals(Collections.singletonList("无法在导入时将“最高学历”的值改为否，请在页面进行操作。"), messages(overridden, 1));
        assertTrue(messages(overridden, 2).isEmpty());
        assertEquals(Collections.singletonList("数据更新失败，系统找不到“业务id=9,姓名.工号=A2”的数据行"), messages(overridden, 3));
    }

    @Test
    public void c11ManageOrgsInUseAreNotDeleted() throws Exception {
        // Group 11's org 100 is used by a cadre file and group 12's org 101 by a to-do, so both
        // stay. Group 13's org 102 is unused, so its row is removed from the store.
        JSONObject outcome = run("{'entity':'soebs_manageorggroup','operation':'delete','opType':'delete',"
            + "'validators':['kd.sihc.soebs.opplugin.validator.manageorg.ManageDelValidator'],"
            + "'store':{'soebs_cadrefile':[{'id':1,'manageorg':{'id':100}}],'soebs_cadretodolist':[{'id':2,'manageorg':{'id':101}}],"
            + "'soebs_manageorggroup':[{'id':11,'manageorg':{'id':100}},{'id':12,'manageorg':{'id':101}},"
            + "{'id':13,'manageorg':{'id':102}}]},'selected':[11,12,13]}");
        assertEquals(Collections.singletonList("存在引用不能删除。"), messages(outcome, 11));
        assertEquals(Collections.singletonList("存在引用不能删除。"), messages(outcome, 12));
        assertNotNull(row(outcome, "soebs_manageorggroup", 11));
        assertNull(row(outcome, "soebs_manageorggroup", 13));
    }
}
