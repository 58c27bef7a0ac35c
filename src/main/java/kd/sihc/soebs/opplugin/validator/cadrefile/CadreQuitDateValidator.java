/*
 * Rejects cadre quit entries whose end date falls before the person's current appointment start
 * date. For each bill, every lookup is done in bulk over its entryentity rows. Cadre file ids map
 * to person ids, current-version hrpi_person rows map person ids to personindexid, and
 * hrpi_empcadre rows that are current and end on the system maximum date (still in office) yield
 * appremoverel ids. Those ids load the appointment dates. Each row is then matched to its person's
 * appointment and compared.
 */
package kd.sihc.soebs.opplugin.validator.cadrefile;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @des 校验结束日期是否晚于人员的任命开始日期
 */
public class CadreQuitDateValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        // Queries run once per bill, not once per entry row, so each bill costs a fixed four to
        // five lookups however many rows it holds.
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObjectCollection dynColl = extendedDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // 干部档案id -> 人员id
            Map<Long, Long> cadreFileId2PersonId = dynColl.stream().collect(Collectors.toMap(
                    dynamicObject -> dynamicObject.getLong("cadrefile.id"),
                    dynamicObject -> dynamicObject.getLong("cadrefile.person.id"),
                    (v1, v2) -> v1
            ));
            // 人员ids
            List<Long> personIdList = dynColl.stream().map(dynamicObject -> dynamicObject.getLong("cadrefile.person.id")).collect(Collectors.toList());
            // Only current-version person records are read. A person with no current version gets
            // no pid, and its rows are skipped further down.
            DynamicObject[] personDOArr = HRBaseServiceHelper.create("hrpi_person").query("id,personindexid",
                    new QFilter[]{new QFilter("id", "in", personIdList), new QFilter("iscurrentversion", "=", '1')});
            // 人员pids
            List<Long> pIdList = Arrays.stream(personDOArr).map(dynamicObject -> dynamicObject.getLong("personindexid")).collect(Collectors.toList());
            // If a person id appears twice, the merge function keeps the first personindexid.
            Map<Long, Long> personId2Pid = Arrays.stream(personDOArr).collect(Collectors.toMap(
                    dynamicObject -> dynamicObject.getLong("id"),
                    dynamicObject -> dynamicObject.getLong("personindexid"),
                    (v1, v2) -> v1
            ));
            // 查询当前在任的干部任职
            DynamicObject[] validEmpCadreDOArr = HRBaseServiceHelper.create("hrpi_empcadre").queryOriginalArray("appremoverel",
                    new QFilter[]{new QFilter("person.personindexid", "in", pIdList), new QFilter("enddate", "=", HRDateTimeUtils.getSysMaxDate()),
                            new QFilter("iscurrentversion", "=", '1')});
            //任命免职关系id 数组
            List<Long> appRemRelIdList = Arrays.stream(validEmpCadreDOArr).map(dynamicObject -> dynamicObject.getLong("appremoverel")).collect(Collectors.toList());
            // Loads the appointment date and the person index id of each still-serving
            // appointment. The person index id is what lets each entry row find its appointment.
            DynamicObject[] appRemRelDOArr = HRBaseServiceHelper.create("hrpi_appointremoverel").query("appointdate,person.personindexid", new QFilter("id", "in", appRemRelIdList).toArray());
            for (DynamicObject dy : dynColl) {
                // 结束日期
                Date enddate = dy.getDate("enddate");
                long cadreFileId = (dy.getLong("cadrefile.id"));
                Long personId = cadreFileId2PersonId.get(cadreFileId);
                // Rows whose cadre file has no person are skipped, whether the id is absent or
                // stored as 0.
                if (Objects.isNull(personId) || personId == 0L) {
                    continue;
                }
                Long pid = personId2Pid.get(personId);
                // A person without a current-version record has no pid here, so the row is not
                // checked.
                if (Objects.isNull(pid) || pid == 0L) {
                    continue;
                }
                // pid is unboxed and compared numerically with the long value. If a person has
                // several serving appointments, only the first one returned is checked.
                Arrays.stream(appRemRelDOArr).filter(appRemRelDO -> pid == appRemRelDO.getLong("person.personindexid")).findFirst().ifPresent(appRemRelDO -> {
                    // 任命开始日期
                    Date startDate = appRemRelDO.getDate("appointdate");
                    // An entry without an end date has nothing to compare.
                    if (startDate != null && enddate != null && startDate.after(enddate)) {
                        // The check uses a strict after, so an equal end and start date passes.
                        // For example, appointed on day 10 with an end on day 5 adds a non-fatal
                        // error naming the person, while an end on day 10 passes.
                        addErrorMessage(extendedDataEntity,
                                String.format(ResManager.loadKDString("%s：结束日期应晚于任命开始日期。", "CadreFileQuitPlugin_7", "sihc-soebs-opplugin", new Object[0]),
                                        dy.getDynamicObject("cadrefile").getString("person.name")));
                    }
                });
            }
        }

    }
}
