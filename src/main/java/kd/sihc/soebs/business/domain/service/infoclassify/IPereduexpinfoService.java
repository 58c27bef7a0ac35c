package kd.sihc.soebs.business.domain.service.infoclassify;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.sihc.soebs.business.domain.service.infoclassify.impl.PereduexpinfoServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description 教育经历服务：教育经历 (hrpi_pereduexp) 及其证书 (hrpi_pereduexpcert)
 *
 * The education form carries the certificates as columns named {@code <field>_<certificate type id>}, e.g.
 * number_1010, with operatetype_1010 telling whether the form touches that certificate. Its key is the
 * education record's id.
 */
public interface IPereduexpinfoService {

    static IPereduexpinfoService getInstance() {
        // The service comes from ServiceFactory, keyed by the implementation class rather than
        // this interface.
        return ServiceFactory.getService(PereduexpinfoServiceImpl.class);
    }

    /**
     * Inserts the form's record as the current valid version, with a certificate for each type whose operate type
     * the form sets.
     */
    HrpiServiceOperateResult insertPereduexpinfo(DynamicObject dataEntity);

    /** The saved education record of the id, or null. */
    DynamicObject getPereduexpinfo(Long pkId);

    /** The saved certificates of the education record, by certificate type id. */
    Map<Long, DynamicObject> queryMapPereduexpcert(Long pkId);

    /** The certificate type ids (hrpi_certtype). */
    List<Long> queryCerttype();

    /** The certificate of the type that the form's {@code <field>_<typeId>} values make, not yet stored. */
    DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject dataEntity, Long certtypeId);

    /**
     * Updates the saved record from the form when "hrpi_pereduexp" is marked changed, and stores the certificate of
     * each type marked changed ("hrpi_pereduexpcert_<typeId>") in place of the saved one; fails when the record is
     * not saved.
     */
    HrpiServiceOperateResult updatePereduexpinfo(Long pkId, DynamicObject dataEntity, Map<String, Boolean> changed);
}
