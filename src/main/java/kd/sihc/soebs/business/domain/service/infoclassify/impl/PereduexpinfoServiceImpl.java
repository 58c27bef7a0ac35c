/*
 * Maps an education form onto an education record plus one certificate record per certificate
 * type. The form's plain fields go to the record through copyEduexpValues, which skips any field
 * ending in _<type id>. coverPereduexpinfoToPereduexpcert splits those suffixed fields off into a
 * certificate whose field names drop the suffix. Insert and update both read the certificate type
 * list first, and that same list decides which form fields count as certificate columns.
 */
package kd.sihc.soebs.business.domain.service.infoclassify.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.enums.PereduexpinfoFieldEnum;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.sihc.soebs.business.domain.service.infoclassify.IPereduexpinfoService;

/**
 * @Description 教育经历服务实现
 */
public class PereduexpinfoServiceImpl implements IPereduexpinfoService {

    private static final String PEREDUEXP = PereduexpinfoFieldEnum.HRPI_PEREDUEXP.getFormKey();

    private static final String PEREDUEXPCERT = PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT.getFormKey();

    private static final String OPERATE_TYPE = "operatetype_";

    private final HRBaseServiceHelper pereduexpHelper = new HRBaseServiceHelper(PEREDUEXP);

    private final HRBaseServiceHelper pereduexpcertHelper = new HRBaseServiceHelper(PEREDUEXPCERT);

    @Override
    public HrpiServiceOperateResult insertPereduexpinfo(DynamicObject dataEntity) {
        List<Long> certtypeIds = queryCerttype();
        DynamicObject pereduexp = pereduexpHelper.generateEmptyDynamicObject();
        copyEduexpValues(dataEntity, pereduexp, certtypeIds);
        // the platform has given the form's record its key before the transaction
        if (pereduexp.getLong("boid") == 0L) {
            // boid falls back to the form's id only when the copied values left it at 0.
            pereduexp.set("boid", dataEntity.getLong("id"));
        }
        pereduexp.set("iscurrentversion", "1");
        pereduexp.set("datastatus", "1");
        pereduexpHelper.saveOne(pereduexp);
        for (Long certtypeId : certtypeIds) {
            // The record is saved first; a certificate is saved only for types whose operatetype
            // column is non-empty.
            if (!HRStringUtils.isEmpty(dataEntity.getString(OPERATE_TYPE + certtypeId))) {
                pereduexpcertHelper.saveOne(coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId));
            }
        }
        return new HrpiServiceOperateResult(true, "");
    }

    @Override
    public DynamicObject getPereduexpinfo(Long pkId) {
        return pereduexpHelper.loadSingle(pkId);
    }

    @Override
    public Map<Long, DynamicObject> queryMapPereduexpcert(Long pkId) {
        // Keyed by certificate type; when two saved certificates share a type, the first one
        // returned is kept.
        return Arrays.stream(pereduexpcertHelper.query("", new QFilter("pereduexp", "=", pkId).toArray()))
            .collect(Collectors.toMap(cert -> cert.getLong("certtype"), Function.identity(), (v1, v2) -> v1));
    }

    @Override
    public List<Long> queryCerttype() {
        // A null filter reads every certificate type on each call.
        return Arrays.stream(HRBaseServiceHelper.create("hrpi_certtype").query("id", null))
            .map(certtype -> certtype.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject dataEntity, Long certtypeId) {
        DynamicObject cert = pereduexpcertHelper.generateEmptyDynamicObject();
        // E.g. for type 1010, number_1010 becomes number on the certificate, while
        // operatetype_1010 is skipped.
        String suffix = "_" + certtypeId;
        for (String field : dataEntity.getDataEntityType().getProperties().keySet()) {
            if (field.endsWith(suffix) && !field.equals(OPERATE_TYPE + certtypeId)) {
                cert.set(field.substring(0, field.length() - suffix.length()), dataEntity.get(field));
            }
        }
        // The certificate is linked to the education record through the form's id, which is the
        // record's key.
        cert.set("pereduexp", dataEntity.getLong("id"));
        cert.set("certtype", certtypeId);
        return cert;
    }

    @Override
    public HrpiServiceOperateResult updatePereduexpinfo(Long pkId, DynamicObject dataEntity,
                                                        Map<String, Boolean> changed) {
        DynamicObject pereduexp = getPereduexpinfo(pkId);
        if (pereduexp == null) {
            return new HrpiServiceOperateResult(false,
                ResManager.loadKDString("教育经历不存在或已被删除。", "PereduexpinfoService_0", "sihc-soebs-business"));
        }
        List<Long> certtypeIds = queryCerttype();
        // A missing or false flag leaves the saved record as it is; only Boolean.TRUE counts.
        if (Boolean.TRUE.equals(changed.get(PEREDUEXP))) {
            copyEduexpValues(dataEntity, pereduexp, certtypeIds);
            pereduexpHelper.saveOne(pereduexp);
        }
        Map<Long, DynamicObject> savedCerts = queryMapPereduexpcert(pkId);
        for (Long certtypeId : certtypeIds) {
            if (Boolean.TRUE.equals(changed.get(PEREDUEXPCERT + "_" + certtypeId))) {
                DynamicObject cert = coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId);
                DynamicObject savedCert = savedCerts.get(certtypeId);
                // Taking the saved certificate's id makes the save replace that certificate; id 0
                // is used when no certificate of the type was saved.
                cert.set("id", savedCert == null ? 0L : savedCert.getLong("id"));
                pereduexpcertHelper.saveOne(cert);
            }
        }
        return new HrpiServiceOperateResult(true, "");
    }

    /** Copies the form's values onto the education record, its certificate columns aside. */
    private static void copyEduexpValues(DynamicObject dataEntity, DynamicObject pereduexp, List<Long> certtypeIds) {
        for (String field : dataEntity.getDataEntityType().getProperties().keySet()) {
            // E.g. with types 1010 and 1020, remark is copied but number_1010 is not; a plain
            // field whose name happens to end in _<type id> is skipped as well.
            if (certtypeIds.stream().noneMatch(certtypeId -> field.endsWith("_" + certtypeId))) {
                pereduexp.set(field, dataEntity.get(field));
            }
        }
    }
}
