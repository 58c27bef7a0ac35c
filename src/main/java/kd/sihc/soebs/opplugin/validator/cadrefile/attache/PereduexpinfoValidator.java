/*
 * Validates education history records for four paths: new entry, override, import new and import
 * override. New entry and override run the date, other-school, certificate and length-of-schooling
 * checks. The certificate check is skipped for the soebs_pereduexp_dg form. Import new runs every
 * check except the certificate one. Import override runs the import-new checks, then confirms each
 * row exists in the form's source entity and blocks an import from turning iscadrehighestdegree
 * from yes to no. Each field check returns early when its properties are absent from the entity
 * type.
 */
package kd.sihc.soebs.opplugin.validator.cadrefile.attache;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;
import kd.sdk.hr.hspm.opplugin.InfoClassifyValidator;
import kd.sihc.soebs.business.domain.service.infoclassify.IPereduexpinfoService;

/**
 * @des 履历信息校验器
 */

public class PereduexpinfoValidator extends InfoClassifyValidator  {

    /**
     * Supplies the list of certificate type ids that decides which suffixed certificate fields are
     * read.
     */
    private final IPereduexpinfoService pereduexpinfoService = IPereduexpinfoService.getInstance();

    /**
     * Bound to hrpi_pereduexp and used only for the highest-degree check. The row-existence check
     * uses a helper built from the form's source key instead.
     */
    private final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hrpi_pereduexp");

    @Override
    protected void validateNew(ExtendedDataEntity[] dataEntities) {
        // The current time and the form extend name are read once for the batch. The extend name
        // comes from the first entity, so all entities are assumed to share one form.
        Date now = getNowDate();
        //业务实体标识
        String extendName = dataEntities[0].getDataEntity().getDataEntityType().getExtendName();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            //入学日期应早于当前日期。入学日期应小于毕业日期。
            validateDate(dataEntity, now);
            //其他院校值不能为空。
            validateRequired(dataEntity);
            // 非soebs_pereduexp_dg表单时校验证书
            if (!HRStringUtils.equals(extendName, "soebs_pereduexp_dg")) {
                // 证书证件表格-证书编号必填
                validatePereduexpCertRequired(dataEntity);
            }
            //学制(年)为非负数字。
            validateNumber(dataEntity);
        }
    }

    @Override
    protected void validateOverride(ExtendedDataEntity[] dataEntities) {
        // Override reuses the full new-entry rules, so the certificate check applies here as well.
        validateNew(dataEntities);
    }

    @Override
    protected void validateImportNew(ExtendedDataEntity[] dataEntities) {
        // Unlike validateNew, the import path does not run the certificate check.
        Date now = getNowDate();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            //入学日期应早于当前日期。入学日期应小于毕业日期。
            validateDate(dataEntity, now);
            //其他院校值不能为空。
            validateRequired(dataEntity);
            //学制(年)为非负数字。
            validateNumber(dataEntity);
        }
    }

    /**
     * 入学日期应早于当前日期。入学日期应小于毕业日期。
     *
     * @param dataEntity 入参
     * @param now 当前日期
     */
    private void validateDate(ExtendedDataEntity dataEntity, Date now) {
        DynamicObject dy = dataEntity.getDataEntity();
        // Both date properties must exist on the entity type, otherwise no date rule is applied.
        if (!PropertyHelper.existProperty(dy, "admissiondate") || !PropertyHelper.existProperty(dy, "gradutiondate")) {
            return;
        }
        Date admissiondate = dy.getDate("admissiondate");
        Date gradutiondate = dy.getDate("gradutiondate");
        // admissiondate < now
        validateDateCompare(dataEntity, admissiondate, now,
                ResManager.loadKDString("入学日期应早于当前日期。", "PereduexpinfoValidator_0", "sihc-soebs-opplugin", new Object[0]));
        //入学日期应小于毕业日期。
        validateDateCompareAllowEqual(dataEntity, admissiondate, gradutiondate,
                ResManager.loadKDString("入学日期应小于毕业日期。", "PereduexpinfoValidator_1", "sihc-soebs-opplugin", new Object[0]));
    }

    /**
     * 其他院校值不能为空。
     *
     * @param dataEntity 入参
     */
    private void validateRequired(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        if (!PropertyHelper.existProperty(dy, "graduateschool") || !PropertyHelper.existProperty(dy, "schoolrecord")) {
            return;
        }
        long graduateschoolId = dy.getLong("graduateschool.id");
        // The free-text schoolrecord is required only when the chosen school is the other-school
        // id. Any other school leaves it optional.
        if (graduateschoolId == HspmCommonConstants.OTHER_SCHOOL_BOID.longValue()) {
            // 其他院校值，所在院校为其他时，该字段必填
            if (HRObjectUtils.isEmpty(dy.getString("schoolrecord"))) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("其他院校值不能为空。", "PereduexpinfoValidator_2", "sihc-soebs-opplugin", new Object[0]));
            }
        }
    }

    /**
     * 证书证件表格-证书编号必填
     * 异动类型= 增加， 则对应证书编号必填
     * 证书认证号类型校验证书认证号
     *
     * @param dataEntity 入参
     */
    private void validatePereduexpCertRequired(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        // Certificate fields carry the type id as a suffix. For type 7, the code reads
        // operatetype_7 and number_7. For type 1030, it reads operatetype_1030 and
        // authcertnumber_1030.
        List<Long> certtypeIdList = pereduexpinfoService.queryCerttype();
        for (Long certtypeId : certtypeIdList) {
            String operateType = dy.getString("operatetype_" + certtypeId);
            // Only an operate type of "1" (add) demands a number, and every other value, including
            // empty, is skipped.
            if (HRStringUtils.isEmpty(operateType) || !HRStringUtils.equals(operateType, "1")) {
                continue;
            }
            // 证书认证号证书类型，校验证书认证号必填
            if (certtypeId == 1030L) {
                if (HRStringUtils.isEmpty(dy.getString("authcertnumber_" + certtypeId))) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("证书认证号值不能为空。", "PereduexpinfoValidator_4", "sihc-soebs-opplugin", new Object[0]));
                }
            } else {
                String certNumber = dy.getString("number_" + certtypeId);
                // 异动类型= 增加， 则对应证书编号必填
                if (HRStringUtils.isEmpty(certNumber)) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("证书编号值不能为空。", "PereduexpinfoValidator_5", "sihc-soebs-opplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * 学制(年)为非负数字。
     *
     * @param dataEntity 入参
     */
    private void validateNumber(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        // 学制（年）字段不存在时跳过
        if (!PropertyHelper.existProperty(dy, "schoolsystem")) {
            return;
        }
        BigDecimal schoolsystem = dy.getBigDecimal("schoolsystem");
        // An empty length of schooling passes. The rule only rejects values that are present and
        // negative.
        if (HRObjectUtils.isEmpty(schoolsystem)) {
            return;
        }
        // Zero is allowed. For example, 0 passes and -1 fails.
        if (schoolsystem.compareTo(BigDecimal.ZERO) < 0) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("学制(年)为非负数字。", "PereduexpinfoValidator_3", "sihc-soebs-opplugin", new Object[0]));
        }
    }

    /**
     * 导入覆盖时校验数据行是否存在，并且不允许在导入时将"iscadrehighestdegree"的值由是改为否
     * @param dataEntities 入参
     */
    @Override
    public void validateImportOverride(ExtendedDataEntity[] dataEntities) {
        // The import-new field checks run before the empty-batch guard.
        validateImportNew(dataEntities);
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // The form name selects the info-classify mapping, whose source key names the entity that
        // imported rows must already exist in.
        String formId = dataEntities[0].getDataEntity().getDataEntityType().getName();
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO.getEntityKeyEnumByFormKey(formId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(infoClassifyEntityKeyDTO.getSourceKey());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long boid = dataEntity.getDataEntity().getLong("boid");
            // A boid of 0 means the row targets no existing record, so neither the existence check
            // nor the degree check applies.
            if (boid == 0L) {
                continue;
            }
            String personNumber = dataEntity.getDataEntity().getString("person.number");
            QFilter qFilter = new QFilter("boid", "=", boid);
            qFilter.and(new QFilter("person.number", "=", personNumber));
            // A missing row gets a fatal error and skips the degree check, since there is no
            // stored value to compare.
            if(!serviceHelper.isExists(qFilter)) {//数据行不存在
                addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("数据更新失败，系统找不到“业务id=%1$s,姓名.工号=%2$s”的数据行",
                                "InfoClassifyValidator_4", "sihc-soebs-opplugin", new Object[0]), boid, personNumber));
                continue;
            }
            // 本来的isCadreHighestDegree是否
            if(!dataEntity.getDataEntity().getBoolean("iscadrehighestdegree")) {
                // These conditions are added to the same filter, so the lookup finds a current
                // hrpi_pereduexp row with this boid and person number whose highest-degree flag is
                // yes and whose datastatus and initstatus match the given codes.
                qFilter.and(new QFilter("iscadrehighestdegree", "=", "1"));
                qFilter.and(new QFilter("iscurrentversion", "=", "1"));
                qFilter.and(new QFilter("datastatus", "=", "1"));
                qFilter.and(new QFilter("initstatus", "=", "2"));
                if(HELPER.isExists(qFilter)) {
                    // The property's display name in the current locale is placed into the
                    // message.
                    String name = dataEntity.getDataEntity().getDynamicObjectType().getProperty("iscadrehighestdegree").getDisplayName().getLocaleValue();
                    addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("无法在导入时将“%s”的值改为否，请在页面进行操作。", "PercreValidator_3", "sihc-soebs-opplugin", new Object[0]), name));
                }
            }
        }
    }

}
