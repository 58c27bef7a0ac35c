/*
 * Keeps the reserve-cadre periods and their attachments in step with reserve-cadre files.
 * beforeCreateBakCadreVersion saves a period with its attachments and returns their ids.
 * cancleCreateBakCadreVersion reads those same ids to delete them, so it needs the first call's
 * result map as its params. The static methods delete files and tell which files already have
 * later records, and combinedBakRecordNote builds the note for a validity change.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description 后备干部档案应用服务：新增档案前后的时间段版本与附件、删除档案、档案记录
 */
public class BakCadreApplicationService {

    /**
     * Keys of the params map: peroid holds the period record with person.id, personid holds a
     * record with a name, bakcadreid is written to the period, and peroidattachment holds the
     * attachments.
     */
    public static final String KEY_PEROID = "peroid";

    public static final String KEY_PERSONID = "personid";

    public static final String KEY_BAKCADREID = "bakcadreid";

    public static final String KEY_PEROID_ATTACHMENT = "peroidattachment";

    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    private static final HRBaseServiceHelper PEROID_HELPER = new HRBaseServiceHelper("soecs_bakcadreperiod");

    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("soebs_bakcadrerecord");

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    public static BakCadreApplicationService getInstance() {
        return ServiceFactory.getService(BakCadreApplicationService.class);
    }

    /**
     * 新增档案前保存时间段版本及其附件；人员已有未关闭的时间段时不保存（issuccess 为 false）。
     * 返回取消时所需的时间段 id 与附件 id。
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> beforeCreateBakCadreVersion(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        DynamicObject peroid = (DynamicObject) params.get(KEY_PEROID);
        // The open-period check uses the period's own person.id. The name shown in the message
        // comes from the separate personid record.
        boolean hasOpen = BakCadrePeroidService.queryNoClosedPeroids(Collections.singletonList(peroid.getLong("person.id"))).length > 0;
        if (hasOpen) {
            result.put("issuccess", false);
            result.put("errormessage", ResManager.loadKDString("%s：存在未关闭的后备干部时间段，无法新增。",
                "BakCadreApplicationService_0", "sihc-soebs-business",
                ((DynamicObject) params.get(KEY_PERSONID)).getString("name")));
            // Returns before anything is saved, so on failure there is nothing for the cancel
            // method to remove.
            return result;
        }
        peroid.set("bakcadre", params.get(KEY_BAKCADREID));
        BakCadrePeroidService.createBakCadrePeroid(peroid);
        List<Long> attachmentIds = new ArrayList<>(10);
        // Maps a panel key to a list of field maps. Each field map is copied onto a new
        // bos_attachment record, and then entity, billid and attachkey overwrite any fields with
        // the same names. Example: {p1: [f1, f2]} saves two attachments, both with attachkey p1.
        Map<String, List<Map<String, Object>>> attachments = (Map<String, List<Map<String, Object>>>) params.get(KEY_PEROID_ATTACHMENT);
        if (attachments != null) {
            attachments.forEach((panel, files) -> files.forEach(file -> {
                DynamicObject attachment = ATTACHMENT_HELPER.generateEmptyDynamicObject();
                file.forEach(attachment::set);
                attachment.set("entity", "soecs_bakcadreperiod");
                // The id is read after createBakCadrePeroid has run, so each attachment points at
                // the id the period holds once that call returns.
                attachment.set("billid", peroid.getLong("id"));
                attachment.set("attachkey", panel);
                attachmentIds.add((Long) ATTACHMENT_HELPER.saveOne(attachment));
            }));
        }
        result.put("issuccess", true);
        // peroidid and attachmentids are the keys cancleCreateBakCadreVersion reads.
        result.put("peroidid", peroid.getLong("id"));
        result.put("attachmentids", attachmentIds);
        return result;
    }

    /**
     * 撤回新增档案前保存的时间段版本与附件
     */
    public void cancleCreateBakCadreVersion(Map<String, Object> params) {
        PEROID_HELPER.deleteByFilter(new QFilter("id", "=", params.get("peroidid")).toArray());
        ATTACHMENT_HELPER.deleteByFilter(new QFilter("id", "in", params.get("attachmentids")).toArray());
    }

    /**
     * 删除档案
     */
    public static void deleteBakFile(List<Long> bakCadreIds) {
        BAKCADREFILE_HELPER.deleteByFilter(new QFilter("id", "in", bakCadreIds).toArray());
    }

    /**
     * 各档案（boid）是否已有新增之后的事件（有效期变更、退出等记录），有则不可删除
     */
    public static Map<Long, Boolean> havedRevokeEvent(List<Long> boids) {
        // Files are found by boid, so every file row sharing a boid counts toward that boid.
        DynamicObject[] bakCadreFiles = BAKCADREFILE_HELPER.query("id,boid", new QFilter("boid", "in", boids).toArray());
        // Any record with a recordtype other than "1" counts as a later event. A file with only
        // type-1 records stays deletable.
        Set<Long> withEvent = Arrays.stream(RECORD_HELPER.query("bakcadrefile", new QFilter[] {
            new QFilter("bakcadrefile", "in", Arrays.stream(bakCadreFiles).map(file -> file.getLong("id")).collect(Collectors.toList())),
            new QFilter("recordtype", "!=", "1")})).map(record -> record.getLong("bakcadrefile")).collect(Collectors.toSet());
        Set<Long> boidsWithEvent = Arrays.stream(bakCadreFiles).filter(file -> withEvent.contains(file.getLong("id")))
            .map(file -> file.getLong("boid")).collect(Collectors.toSet());
        // distinct is needed because Collectors.toMap throws on a duplicate key. Example: boids
        // [5, 5, 7], where only boid 5 has a later record, give {5=true, 7=false}. A boid with no
        // file maps to false.
        return boids.stream().distinct().collect(Collectors.toMap(boid -> boid, boidsWithEvent::contains));
    }

    /**
     * 记录备注：有效期由原日期调整为新日期，及原因
     */
    public String combinedBakRecordNote(Date oldDate, Date newDate, String reason) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // A null date shows as empty text in the note instead of failing the format.
        String note = ResManager.loadKDString("有效期由“%s”调整为“%s”。", "BakCadreApplicationService_1", "sihc-soebs-business",
            oldDate == null ? "" : formatter.format(oldDate), newDate == null ? "" : formatter.format(newDate));
        // An empty reason leaves the note as it is; otherwise the reason text is appended after
        // it.
        return HRStringUtils.isEmpty(reason) ? note
            : note + ResManager.loadKDString("原因：%s", "BakCadreApplicationService_2", "sihc-soebs-business", reason);
    }
}
