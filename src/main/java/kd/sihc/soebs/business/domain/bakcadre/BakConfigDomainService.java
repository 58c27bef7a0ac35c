/*
 * Finds the reserve-cadre rule whose org scope contains a file's management org and derives
 * expdate, expstatus and exptipdate from it. handleBakCadreFileWhenCreateOrUpdateFile works out
 * the training months and the expiry date, then calls updateExpTipDateByConfig for the reminder
 * date. Both use findRule, which reads every config on each call. Instances come from
 * ServiceFactory and keep the last recalculation text in a field, so getReason must be read after
 * the computation.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description 后备干部配置：按档案的干部管理组织取适用规则，计算有效期与到期提醒日期
 */
public class BakConfigDomainService {

    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("soebs_bakconfig");

    /** 最近一次重新计算有效期的原因 */
    private String reason;

    public static BakConfigDomainService getInstance() {
        return ServiceFactory.getService(BakConfigDomainService.class);
    }

    /**
     * 按规则重新计算有效期：统一培养期取“培养期限（月）”，否则取当前时间段各培养目标中最长的培养期限；
     * 生效日期加上培养期限为到期日期。无适用规则或培养期限时档案不变。
     */
    public void handleBakCadreFileWhenCreateOrUpdateFile(DynamicObject bakCadreFile) {
        DynamicObject rule = findRule(bakCadreFile);
        Date validDate = bakCadreFile.getDate("validdate");
        if (rule == null || validDate == null) {
            return;
        }
        // findRule returns only rules whose rulecadsubentity has at least one row, and its first
        // row holds the rule settings.
        DynamicObject ruleInfo = rule.getDynamicObjectCollection("rulecadsubentity").get(0);
        int months;
        // With a unified period ("1"), the rule's single trainperiod applies regardless of
        // training targets.
        if ("1".equals(ruleInfo.getString("isunifyptime"))) {
            months = ruleInfo.getInt("trainperiod");
        } else {
            // The months are the largest trainperiodenty among rule entries whose trainobjective
            // appears in the traininfo of the person's first open period. For targets {A,B} and
            // entries A=12, B=24, C=36, the result is 24. With no open period or no match, the
            // result is 0.
            DynamicObject[] peroids = BakCadrePeroidService.queryNoClosedPeroids(Collections.singletonList(bakCadreFile.getLong("person.id")));
            DynamicObjectCollection trainInfo = peroids.length == 0 ? new DynamicObjectCollection() : peroids[0].getDynamicObjectCollection("traininfo");
            Set<Long> targets = trainInfo.stream().map(row -> row.getLong("traintarget.id")).collect(Collectors.toSet());
            months = rule.getDynamicObjectCollection("subentryentity").stream()
                .filter(sub -> targets.contains(sub.getLong("trainobjective.id")))
                .mapToInt(sub -> sub.getInt("trainperiodenty")).max().orElse(0);
        }
        // Zero months leaves the file unchanged, including any expdate it already had.
        if (months == 0) {
            return;
        }
        Date expDate = HRDateTimeUtils.addMonth(validDate, months);
        bakCadreFile.set("expdate", expDate);
        // "1" when the new expiry date is already past, otherwise "2". For example, a validdate 18
        // months ago plus 12 months gives "1".
        bakCadreFile.set("expstatus", HRDateTimeUtils.isBeforeNow(expDate) ? "1" : "2");
        // Looks the rule up again and derives the reminder date from the new expdate.
        updateExpTipDateByConfig(new DynamicObject[] {bakCadreFile});
        reason = ResManager.loadKDString("培养目标变更，按后备干部配置规则“%s”重新计算。", "BakConfigDomainService_0",
            "sihc-soebs-business", rule.getString("groupname"));
    }

    public String getReason() {
        return reason;
    }

    /**
     * 到期提醒日期 = 到期日期前规则的“提醒天数”；无到期日期、规则或提醒天数时清空
     */
    public void updateExpTipDateByConfig(DynamicObject[] bakCadreFiles) {
        for (DynamicObject bakCadreFile : bakCadreFiles) {
            DynamicObject rule = findRule(bakCadreFile);
            Date expDate = bakCadreFile.getDate("expdate");
            // No rule gives 0 tip days.
            int tipDays = rule == null ? 0 : rule.getDynamicObjectCollection("rulecadsubentity").get(0).getInt("tipdays");
            // With 30 tip days, exptipdate becomes 30 days of 24 hours before expdate. A missing
            // expdate or 0 tip days clears it to null.
            bakCadreFile.set("exptipdate", expDate == null || tipDays == 0 ? null : Date.from(expDate.toInstant().minus(tipDays, ChronoUnit.DAYS)));
        }
    }

    /** 适用组织范围包含档案干部管理组织的第一条规则 */
    private DynamicObject findRule(DynamicObject bakCadreFile) {
        // Returns the first rule in query order whose first settings row lists exactly this org
        // id. Scopes are compared by id only, so org hierarchy plays no part.
        long orgId = bakCadreFile.getLong("manageorg.id");
        for (DynamicObject config : CONFIG_HELPER.query("groupentity", new QFilter[0])) {
            for (DynamicObject rule : config.getDynamicObjectCollection("groupentity")) {
                DynamicObjectCollection ruleInfos = rule.getDynamicObjectCollection("rulecadsubentity");
                if (!ruleInfos.isEmpty() && ruleInfos.get(0).getDynamicObjectCollection("orgscopes").stream()
                    .anyMatch(scope -> scope.getLong("fbasedataid.id") == orgId)) {
                    return rule;
                }
            }
        }
        return null;
    }
}
