/*
 * Checks the rule rows of each saved record before the save goes through. validate first requires
 * every row in groupentity to have a name in groupname, and only when all rows have one does
 * validRule check each row's required fields. So a record with an unnamed row gets the single name
 * error and no field errors. validRule gathers the labels of every missing field and reports them
 * together in one message per rule.
 */
package kd.sihc.soebs.opplugin.validator.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;

public class BakConfigSaveValidator extends HRCoreBaseBillValidator {

    @Override public void validate() {
        super.validate();
        for (ExtendedDataEntity configData : getDataEntities()) {
            DynamicObject dataEntity = configData.getDataEntity();
            DynamicObjectCollection rules = dataEntity.getDynamicObjectCollection("groupentity");
            // Set by any row with an empty name. The loop does not stop at the first such row, but
            // the flag still yields at most one error per record.
            boolean hasNullRuleName = false;
            /* 校验规则 */
            if (Objects.nonNull(rules) && rules.size() > 0) {
                // 1.输入项
                for (DynamicObject rule : rules) {
                    if (HRStringUtils.isEmpty(rule.getString("groupname"))) {
                        hasNullRuleName = true;
                    }
                }
                if (hasNullRuleName) {
                    addErrorMessage(configData,
                        ResManager.loadKDString("请按要求填写“规则名称”。", "BakConfigSaveValidator_0",
                            "sihc-soebs-opplugin", new Object[] {}));
                } else {
                    for (DynamicObject rule : rules) {
                        validRule(configData, rule);
                    }
                }
            }
        }
    }

    /**
     * Reads only the first row of rulecadsubentity for the organization scope and unified-period
     * settings. The per-objective settings come from the rule's own subentryentity rows.
     */
    private void validRule(final ExtendedDataEntity configData, final DynamicObject rule) {
        // Collects one label per missing field, and the labels are joined into a single message at
        // the end.
        List<String> errorsTips = new ArrayList<>(16);
        // 规则信息
        DynamicObject ruleMasterData = rule.getDynamicObjectCollection("rulecadsubentity").get(0);
        // 适用组织范围
        if (ruleMasterData.get("orgscopes") == null
            || ruleMasterData.getDynamicObjectCollection("orgscopes").size() == 0) {
            // A null orgscopes value and an empty collection both count as missing.
            errorsTips.add(ResManager.loadKDString("“适用组织范围”", "BakConfigSaveValidator_1",
                "sihc-soebs-opplugin", new Object[] {}));
        }
        // 基本信息
        if (ruleMasterData.get("isunifyptime") == null) {
            // 培养目标的培养期是否统一
            errorsTips.add(ResManager.loadKDString("培养目标的培养期是否统一",
                "BakConfigSaveValidator_2", "sihc-soebs-opplugin", new Object[] {}));
        } else if (HRStringUtils.equals("1", ruleMasterData.getString("isunifyptime"))) {
            // 是 ： 培养期限（月）
            if (ruleMasterData.get("trainperiod") == null
                || ruleMasterData.getInt("trainperiod") == 0) {
                // A period of 0 counts as missing, the same as null.
                errorsTips.add(ResManager.loadKDString("“培养期限（月）”",
                    "BakConfigSaveValidator_3", "sihc-soebs-opplugin", new Object[] {}));
            }
        } else {
            // 否 ： 培养目标信息
            DynamicObjectCollection subentryentity = rule.getDynamicObjectCollection("subentryentity");
            // Reached when isunifyptime is neither null nor "1". Each subentryentity row must then
            // have an objective and a nonzero period. The two flags make each label appear once
            // however many rows fail: three rows with no objective plus one with period 0 add
            // exactly two labels. With no rows, nothing is flagged.
            boolean hasNullObjective = false;
            boolean hasNullPeriodenty = false;
            for (DynamicObject subRule : subentryentity) {
                // 培养目标
                if (subRule.get("trainobjective") == null) {
                    hasNullObjective = true;
                }
                // 培养期限（月）
                if (subRule.get("trainperiodenty") == null
                    || subRule.getInt("trainperiodenty") == 0) {
                    hasNullPeriodenty = true;
                }
            }
            if (hasNullObjective) {
                errorsTips.add(ResManager.loadKDString("“培养目标”", "BakConfigSaveValidator_4",
                    "sihc-soebs-opplugin", new Object[] {}));
            }
            if (hasNullPeriodenty) {
                errorsTips.add(ResManager.loadKDString("“培养期限（月）”",
                    "BakConfigSaveValidator_5", "sihc-soebs-opplugin", new Object[] {}));
            }
        }
        // The format fills in the rule's groupname and the labels joined with 、. For example, a
        // rule missing both its scope and its period gets one message naming that rule with both
        // labels.
        if (errorsTips.size() > 0) {
            String errInfo = String.format(ResManager.loadKDString("请按要求填写“%s”的%s。",
                "BakConfigSaveValidator_6", "sihc-soebs-opplugin", new Object[] {}), rule.get("groupname"),
                String.join("、", errorsTips));
            addErrorMessage(configData, errInfo);
        }
    }

}
