/*
 * Carries out cadre file changes on soebs_cadrefile: moving files to new manage orgs, refreshing
 * the person data each current file holds, and listing the manage orgs in use. transmitCadreFile
 * and updateCadreAloneField both change their files in memory and then save them all in one call.
 * usedManageOrgIds is shared with the to-do service, which applies it to its own entity.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * @Description 干部档案领域服务实现
 */
public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    private static final String CADRE_FILE = "soebs_cadrefile";

    @Override
    public void transmitCadreFile(DynamicObject[] files, Map<Long, Long> newManageOrgByPersonIndexId) {
        for (DynamicObject file : files) {
            // The map is keyed by person index id, not person id; e.g. a file whose
            // person.personindexid is 5 takes the org stored under 5.
            Long newManageOrgId = newManageOrgByPersonIndexId.get(file.getLong("person.personindexid"));
            if (newManageOrgId != null) {
                // A bare object holding only the id is set as the manage org reference.
                DynamicObject manageOrg = new DynamicObject();
                manageOrg.set("id", newManageOrgId);
                file.set("manageorg", manageOrg);
            }
        }
        // Files without a new org are saved too, unchanged.
        HRBaseServiceHelper.create(CADRE_FILE).save(files);
    }

    @Override
    public void updateCadreAloneField(List<Long> personIds) {
        // When a person id repeats, the first row is kept; ids with no hrpi_person row leave their
        // files' person as it was.
        Map<Long, DynamicObject> personById = Arrays.stream(HRBaseServiceHelper.create("hrpi_person")
                .query("", new QFilter("id", "in", personIds).toArray()))
            .collect(Collectors.toMap(person -> person.getLong("id"), Function.identity(), (v1, v2) -> v1));
        HRBaseServiceHelper fileHelper = HRBaseServiceHelper.create(CADRE_FILE);
        DynamicObject[] files = fileHelper.query("id,person",
            new QFilter[] {new QFilter("person.id", "in", personIds), SIHCGeneralHisQFilters.CURRENTVERSION});
        for (DynamicObject file : files) {
            DynamicObject person = personById.get(file.getLong("person.id"));
            if (person != null) {
                file.set("person", person);
            }
        }
        fileHelper.save(files);
    }

    /** The manage orgs that the records use, each once. */
    public List<Long> getUsedManageOrgIdList() {
        return usedManageOrgIds(CADRE_FILE);
    }

    /** The manage org ids that the records of the entity use, each once. */
    static List<Long> usedManageOrgIds(String entityName) {
        // A null filter reads every record; rows whose manageorg reads 0 are dropped, and each id
        // is kept once, in first-seen order.
        return Arrays.stream(HRBaseServiceHelper.create(entityName).query("manageorg", null))
            .map(record -> record.getLong("manageorg")).filter(id -> id != 0L).distinct().collect(Collectors.toList());
    }
}
