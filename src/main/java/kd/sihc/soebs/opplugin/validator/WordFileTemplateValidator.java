/*
 * Validates Word file templates before they are accepted. For each entity it first rejects a
 * template whose linked business template is already used by another stored template. Then, only
 * when the attachment count is non-zero, it rejects the template if any variable-mapping row is
 * flagged as unmatched. Both checks add errors to the same entity, so one template can receive
 * both messages.
 */
package kd.sihc.soebs.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTmpRepository;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

/**
 * @description:Word文件模板校验
 */
public class WordFileTemplateValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            //校验关联业务模板是否已存在
            existValidate(extendedDataEntity);
            //存在附件变量
            if (extendedDataEntity.getDataEntity().getInt("attachmentcount") != 0) {
                matchValidate(extendedDataEntity);
            }

        }
    }

    private void matchValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("varmap_entryentity");
        // A row counts as unmatched only when nomatch is the string "0". A null or any other value
        // passes, and an empty entry collection passes.
        boolean existNoMatchRow = entry.stream().anyMatch(obj -> {
            String noMatch = obj.getString("nomatch");
            return "0".equals(noMatch);
        });
        if (existNoMatchRow) {
            addErrorMessage(extendedDataEntity,
                    ResManager.loadKDString("存在无法匹配的附件变量，请调整附件。",
                            "WordFileTemplateValidator_0", "sihc-soebs-opplugin"));

        }

    }

    private void existValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        String bizScenario = dataEntity.getString("bizscenario");
        BizScenarioEnum bizScenarioEnum = BizScenarioEnum.valueByKey(bizScenario);
        // These two scenarios skip the uniqueness check entirely, so any number of templates may
        // use them.
        if (BizScenarioEnum.CADRE_RESUME_99 == bizScenarioEnum || BizScenarioEnum.APPOINTMENT_APPROVAL == bizScenarioEnum) {
            return;
        }
        // By default uniqueness is per business scenario value, allowing one template per
        // scenario.
        QFilter templateFilter = new QFilter("bizscenario", QCP.equals, bizScenario);
        // For public notices and issued documents the filter is replaced, not narrowed, so
        // uniqueness is keyed on the linked business template id alone.
        if (bizScenarioEnum == BizScenarioEnum.PUBLIC_NOTICE || bizScenarioEnum == BizScenarioEnum.ISSUE_DOCUMENT) {
            templateFilter = new QFilter("biztemplate.id", QCP.equals, dataEntity.get("biztemplate.id"));
        }

        // Appointment records and standard forms instead key uniqueness on the linked print
        // template id.
        if (bizScenarioEnum == BizScenarioEnum.APPOINTMENT_RECORD || bizScenarioEnum == BizScenarioEnum.STD_FORM) {
            templateFilter = new QFilter("bosprinttemplate.id", QCP.equals, dataEntity.get("bosprinttemplate.id"));
        }
        // A template loaded from the database excludes its own id, so re-saving it does not match
        // itself. A new template has no stored row to exclude.
        boolean fromDatabase = dataEntity.getDataEntityState().getFromDatabase();
        if (fromDatabase) {
            templateFilter.and(new QFilter("id", "!=", dataEntity.getLong("id")));
        }
        // Any stored row matching the filter gives the "already exists" error.
        boolean exist = WordFileTmpRepository.getInstance().queryExist(templateFilter);
        if (exist) {
            addErrorMessage(extendedDataEntity, ResManager.loadKDString("“关联业务模板”已存在。",
                    "WordFileTemplateValidator_1",
                    "sihc-soebs-opplugin"));
        }

    }
}
