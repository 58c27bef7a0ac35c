/*
 * Checks that a new reserve cadre file may be created for each person listed in the "entryentity"
 * rows of the first data entity, treating each row's meettime as the new file's effective date. It
 * first loads, in one query, the current, effective files with datastatus "1" for all listed
 * employees. It asks RemoveBakCadreFileService which of those file ids are in an open exit
 * process. It also loads every snapshot for those employees to find each employee's latest invalid
 * date. Each row is then judged by one of three rule sets: the employee has a current file, only
 * snapshot history exists, or neither exists, in which case only the hire start date counts. Every
 * error is attached to the first data entity.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreHRPIService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * @description :  创建后备档案校验
 */
public class CreateBakFileValidator extends AbstractValidator {

    /**
     * Helpers bound by entity name to the live file table and its snapshot table; shared by all
     * instances.
     */
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");
    private static final HRBaseServiceHelper BAKCADRE_FILE_SNAP_HELP = new HRBaseServiceHelper("soebs_bakcadrefilesnap");

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // Only the first data entity is read, and its entry rows supply the employees checked
        // below.
        DynamicObjectCollection dynamicObjectCollection = extendedDataEntities[0].getDataEntity().getDynamicObjectCollection("entryentity");
        List<Long> idList = dynamicObjectCollection.stream()
                .map(item -> item.getLong("employeeid"))
                .collect(Collectors.toList());
        // One "in" filter built from every row's employee id, reused for both the file query and
        // the snapshot query.
        QFilter employeeFilter = new QFilter("employee", "in", idList);
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter effectFilter = new QFilter("businessstatus", "=", "1");
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        // The four filters are combined, so a file must match the employee and be current,
        // effective and of datastatus "1".
        DynamicObject[] bakCadres = BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter[]{employeeFilter, currentFilter, effectFilter, datastatusFilter});
        // When several files match one employee, the merge function keeps the first one loaded and
        // drops the rest.
        Map<Long, DynamicObject> bakCadreByEmployee = Arrays.stream(bakCadres)
                .collect(Collectors.toMap(item -> item.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
        //已存在的后备干部档案id
        List<Long> bakcadreIds = bakCadreByEmployee.values().stream().map(item -> item.getLong("id")).collect(Collectors.toList());
        //流程中后备档案的
        List<Long> bakcaderErr = RemoveBakCadreFileService.batchValidateInWay(bakcadreIds);
        //后备快照
        DynamicObject[] bakCadresNap = BAKCADRE_FILE_SNAP_HELP.loadDynamicObjectArray(new QFilter[]{employeeFilter});
        //快照分组
        Map<Long, List<DynamicObject>> bakCadresNapMap = Arrays.stream(bakCadresNap)
                .collect(Collectors.groupingBy(item -> item.getLong("employee.id")));
        //人员+快照档案失效日期
        Map<Long, Date> invaliddateMap = bakCadresNapMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> {
                    List<DynamicObject> dynamicObjects = entry.getValue();
                    // Sorts each employee's snapshots by invaliddate, newest first; for example
                    // 2020-01-01 and 2022-06-30 leave 2022-06-30 at index 0.
                    dynamicObjects.sort(Comparator.comparing(item -> item.getDate("invaliddate"), Comparator.reverseOrder()));
                    return dynamicObjects.get(0).getDate("invaliddate");
                }));
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            //人员快照中最大的失效日期
            Date invaliddate = invaliddateMap.get(dynamicObject.getLong("employeeid"));
            String name = dynamicObject.getString("fullname");
            long employeeId = dynamicObject.getLong("employeeid");
            Map<String, Object> employee = BakCadreHRPIService.getEmployee(employeeId);
            Date meettime = dynamicObject.getDate("meettime");
            Date startdate = (Date) employee.get("startdate");
            // Branch order matters: a current file takes precedence over snapshot history, and
            // history over the plain hire-date check.
            if (bakCadreByEmployee.get(dynamicObject.getLong("employeeid")) != null) {
                DynamicObject bakCadre = bakCadreByEmployee.get(dynamicObject.getLong("employeeid"));
                //后备干部档案的生效日期
                Date validdate = bakCadre.getDate("validdate");
                //后备退出时间
                Date bakexitdate = bakCadre.getDate("bakexitdate");
                // Any non-null exit date blocks creation, whatever its value, before the
                // in-process and date checks are reached.
                if (bakexitdate != null) {
                    this.addFatalErrorMessage(extendedDataEntities[0], ResManager.
                            loadKDString("%1$s：后备干部还未到退出日期，无法生成新的后备干部档案。",
                                    "CreateBakFileValidator_2", "sihc-soebs-opplugin", name));
                    //后备干部档案中的存在“后备档案退出申请”流程
                } else if (bakcaderErr.contains(bakCadre.getLong("id"))) {
                    this.addFatalErrorMessage(extendedDataEntities[0], ResManager.
                            loadKDString("%1$s：后备干部存在流程中的后备退出申请单，无法生成新的后备干部档案。",
                                    "CreateBakFileValidator_4", "sihc-soebs-opplugin", name));
                } else if (validdate != null && meettime != null) {
                    //后备干部档案的生效日期存在
                    long validdateTime = validdate.getTime();
                    long meetDate = meettime.getTime();
                    // Milliseconds from the current file's validdate to the meeting time; for
                    // validdate 2023-03-01 and meettime 2023-02-15 the gap is negative and the
                    // duplicate error is raised, while equal dates give 0 and go on to the
                    // hire-date check.
                    long gap = meetDate - validdateTime;
                    if (gap < 0) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        formatter.format(validdate);
                        this.addFatalErrorMessage(extendedDataEntities[0], String
                                .format(ResManager.loadKDString("%s：已存在后备干部档案，无法重复生成。",
                                        "CreateBakFileValidator_0", "sihc-soebs-opplugin"), name));
                    } else if (startdate != null && meettime.before(startdate)) {
                        //入职日期晚于当前档案的生效日期
                        this.addFatalErrorMessage(extendedDataEntities[0], ResManager.
                                loadKDString("后备干部档案生效日期应晚于人员的入职日期。",
                                        "CreateBakFileValidator_1", "sihc-soebs-opplugin"));
                    }
                } else if (startdate != null && meettime != null && meettime.before(startdate)) {
                    // Reached when the current file has no validdate or the row has no meettime;
                    // only the hire-date rule applies, and only when both dates are present.
                    this.addFatalErrorMessage(extendedDataEntities[0], ResManager.
                            loadKDString("后备干部档案生效日期应晚于人员的入职日期。",
                                    "CreateBakFileValidator_1", "sihc-soebs-opplugin"));
                }
                //当前干部档案中不存在，历史存在
            } else if (invaliddate != null && meettime != null) {
                long meetDate = meettime.getTime();
                long invaliddateTime = invaliddate.getTime();
                // For a latest invalid date of 2022-06-30 and meettime 2022-06-01 the gap is
                // negative, so the message quotes 2022-06-30 formatted as yyyy-MM-dd.
                long gap = meetDate - invaliddateTime;
                if (gap < 0) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String dateStr = formatter.format(invaliddate);
                    this.addFatalErrorMessage(extendedDataEntities[0], ResManager.
                            loadKDString("%1$s：档案生效日期应该晚于历任后备干部档案的档案失效日期%2$s，请调整。",
                                    "CreateBakFileValidator_3", "sihc-soebs-opplugin", name, dateStr));
                } else if (startdate != null && meettime.before(startdate)) {
                    // meettime is non-null here because the enclosing branch required it.
                    this.addFatalErrorMessage(extendedDataEntities[0], ResManager.
                            loadKDString("后备干部档案生效日期应晚于人员的入职日期。",
                                    "CreateBakFileValidator_1", "sihc-soebs-opplugin"));
                }
                //两个都没有
            } else if (startdate != null && meettime != null && meettime.before(startdate)) {
                // With neither a current file nor a snapshot, the only rule is that meettime must
                // not precede the hire start date, and that date is shown in the message.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = formatter.format(startdate);
                this.addFatalErrorMessage(extendedDataEntities[0], ResManager.
                        loadKDString("%1$s：档案生效日期应该晚于人员入职日期%2$s，请调整。",
                                "CreateBakFileValidator_5", "sihc-soebs-opplugin", name, dateStr));
            }
        }
    }
}
