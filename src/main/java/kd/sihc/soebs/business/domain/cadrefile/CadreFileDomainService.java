package kd.sihc.soebs.business.domain.cadrefile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 干部档案领域服务
 */
public interface CadreFileDomainService {

    /**
     * Moves each cadre file to the new manage org of its person (keyed by person index id) and stores the files; a
     * file whose person has no new org keeps its own.
     */
    void transmitCadreFile(DynamicObject[] files, Map<Long, Long> newManageOrgByPersonIndexId);

    /**
     * Brings the current cadre files' own copy of the persons' data (their person field) up to date from
     * hrpi_person; the ids are person ids.
     */
    void updateCadreAloneField(List<Long> personIds);
}
