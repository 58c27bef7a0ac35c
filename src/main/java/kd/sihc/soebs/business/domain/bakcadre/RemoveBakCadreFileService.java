/*
 * Ties reserve-cadre files to exit application bills on soebs_bakremoveappr through removebakappid
 * and removebakappno, and applies the exits. Bills claim files on save or submit and release them
 * on delete. batchValidateInWay finds files whose linked bill is submitted. Rows whose exit date
 * has passed are sent one by one to BakCadreFileService.removeBakCadre. Rows with a future date
 * only store the exit data on the file, whose businessstatus is unchanged.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.enums.BillStatusEnum;

/**
 * @Description 后备干部退出：退出申请单保存、提交时关联其档案；退出日期已过立即移出，未到则待失效
 */
public class RemoveBakCadreFileService {

    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    private static final HRBaseServiceHelper REMOVE_APPR_HELPER = new HRBaseServiceHelper("soebs_bakremoveappr");

    /**
     * 被在途（已提交、审批中）退出申请单占用的档案；暂存的单据只关联档案，再次保存、提交自身时不算在途
     */
    public static List<Long> batchValidateInWay(List<Long> bakCadreIds) {
        // Collects each file's linked bill id and keeps the bills in SUBMIT status. A file is
        // reported only if its own bill is among them. A file linked to a saved but unsubmitted
        // bill is not reported.
        DynamicObject[] bakCadreFiles = BakCadreFileService.queryByIds("id,removebakappid", bakCadreIds);
        Set<Long> inWayBills = Arrays.stream(REMOVE_APPR_HELPER.query("id", new QFilter[] {
            new QFilter("id", "in", Arrays.stream(bakCadreFiles).map(file -> file.getLong("removebakappid")).collect(Collectors.toList())),
            new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getBillStatus())})).map(bill -> bill.getLong("id")).collect(Collectors.toSet());
        return Arrays.stream(bakCadreFiles).filter(file -> inWayBills.contains(file.getLong("removebakappid")))
            .map(file -> file.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 释放单据占用的档案
     */
    public static void emptyBakCadreWhenSaveOrSubmit(long billId) {
        // Clears the link on every file pointing at this bill, exactly as a delete does. Linking
        // the bill's current files afterwards leaves links only on files still on the bill.
        updateBakCadreWhenDelete(Collections.singletonList(billId));
    }

    /**
     * 档案关联到单据
     */
    public static void updateBakCadreWhenSaveOrSubmit(List<Long> bakCadreIds, long billId, String billNo) {
        // Overwrites any earlier link without a check; batchValidateInWay is the separate check
        // for conflicting bills.
        DynamicObject[] bakCadreFiles = BakCadreFileService.queryByIds("id,removebakappid,removebakappno", bakCadreIds);
        for (DynamicObject bakCadreFile : bakCadreFiles) {
            bakCadreFile.set("removebakappid", billId);
            bakCadreFile.set("removebakappno", billNo);
        }
        BAKCADREFILE_HELPER.update(bakCadreFiles);
    }

    /**
     * 删除单据时释放其占用的档案
     */
    public static void updateBakCadreWhenDelete(List<Long> billIds) {
        DynamicObject[] bakCadreFiles = BAKCADREFILE_HELPER.query("id,removebakappid,removebakappno",
            new QFilter("removebakappid", "in", billIds).toArray());
        for (DynamicObject bakCadreFile : bakCadreFiles) {
            // Id 0 and a null number mark a file as linked to no bill.
            bakCadreFile.set("removebakappid", 0L);
            bakCadreFile.set("removebakappno", null);
        }
        BAKCADREFILE_HELPER.update(bakCadreFiles);
    }

    /**
     * 单据中退出日期已过的行：按单据的退出类型、申请情况、原因，在行的退出日期移出
     */
    public static void removeBakCadre(DynamicObject bill, List<DynamicObject> rows) {
        // Each row is removed separately with its own exit date. The bill header supplies the exit
        // type, application situation and reason shared by all rows.
        rows.forEach(row -> BakCadreFileService.removeBakCadre(Collections.singletonList(row.getLong("bakcadre.id")),
            bill.getDynamicObject("exittype"), bill.getString("appsituation"), bill.getString("reason"),
            row.getDate("bakexitdate")));
    }

    /**
     * 单据中退出日期未到的行：档案待失效
     */
    public static void futureDateHandle(List<DynamicObject> rows, DynamicObject bill) {
        // The bill id is stored, so the file stays linked to the bill that will later remove it.
        rows.forEach(row -> futureDateHandle(Collections.singletonList(row.getLong("bakcadre.id")),
            row.getDate("bakexitdate"), bill.getLong("id"), bill.getDynamicObject("exittype"), bill.getString("appsituation")));
    }

    /**
     * 档案记下未来的退出日期、退出类型、申请情况与退出申请单，成为“待失效”
     */
    public static void futureDateHandle(List<Long> bakCadreIds, Date bakExitDate, Long billId, DynamicObject exitType,
                                        String appsituation) {
        // businessstatus is not touched, so the file stays active until removeBakCadre runs for
        // it.
        DynamicObject[] bakCadreFiles = BakCadreFileService.queryByIds("", bakCadreIds);
        for (DynamicObject bakCadreFile : bakCadreFiles) {
            bakCadreFile.set("bakexitdate", bakExitDate);
            bakCadreFile.set("exittype", exitType);
            bakCadreFile.set("appsituation", appsituation);
            bakCadreFile.set("removebakappid", billId);
        }
        BAKCADREFILE_HELPER.update(bakCadreFiles);
    }
}
