/*
 * Builds the scope rows of a manage org and finds where they overlap another's. generateJudgeObj
 * expands each group into one ManageOrg row per pair of admin org and cadre range, keyed by group
 * name in entry order. judgeRepeat compares each current row with every row of the other map
 * through isRepeat, and errorMessage turns the overlapping rows into one message per group and
 * admin org name. Each row carries its admin org's ancestors, so the include-sub checks need no
 * further queries.
 */
package kd.sihc.soebs.business.domain.manageorg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.entity.ManageOrg;

/**
 * @Description 干部管理权组织服务：组装管理范围，判断与其他管理权组织是否重叠
 */
public class ManageOrgService {

    private static final HRBaseServiceHelper MANAGE_ORG_HELPER = new HRBaseServiceHelper("soebs_manageorg");

    public static ManageOrgService getInstance() {
        return ServiceFactory.getService(ManageOrgService.class);
    }

    /**
     * 查询管理权组织
     */
    public DynamicObject[] getManageOrg(QFilter filter) {
        return MANAGE_ORG_HELPER.query(filter.toArray());
    }

    /**
     * 按分组名称组装管理范围：分组的每个行政组织（subentryentity）配上分组的每个干部范围（cadsubentity）
     */
    public Map<String, List<ManageOrg>> generateJudgeObj(DynamicObject manageOrg) {
        Map<String, List<ManageOrg>> map = new LinkedHashMap<>();
        for (DynamicObject group : manageOrg.getDynamicObjectCollection("groupentity")) {
            String groupName = group.getString("groupname");
            // computeIfAbsent merges groups that share a name into one list; a group with no org
            // rows or no cadre rows still gets an empty list.
            List<ManageOrg> items = map.computeIfAbsent(groupName, name -> new ArrayList<>());
            for (DynamicObject orgRow : group.getDynamicObjectCollection("subentryentity")) {
                DynamicObject adminOrg = orgRow.getDynamicObject("admorg");
                // Rows are the cross product of the two entries: e.g. 2 org rows and 3 cadre rows
                // give 6 items.
                for (DynamicObject cadRow : group.getDynamicObjectCollection("cadsubentity")) {
                    ManageOrg item = new ManageOrg();
                    item.setGroupName(groupName);
                    item.setAdminOrgId(adminOrg.getLong("id"));
                    item.setAdminOrgName(adminOrg.getString("name"));
                    item.setParentOrgIds(parentOrgIds(adminOrg));
                    item.setIncludeSub(orgRow.getBoolean("includesub"));
                    item.setCadreCategoryNoLimit(cadRow.getBoolean("nolimit"));
                    item.setCadreCategoryIds(ids(cadRow, "cadrecategory"));
                    item.setJobLevelNoLimit(cadRow.getBoolean("levelnolimit"));
                    item.setJobLevelIds(ids(cadRow, "joblevel"));
                    item.setJobGradeNoLimit(cadRow.getBoolean("gradenolimit"));
                    item.setJobGradeIds(ids(cadRow, "jobgrade"));
                    items.add(item);
                }
            }
        }
        return map;
    }

    /**
     * 当前管理范围中与另一管理权组织重叠的部分，按分组名称；无重叠时返回 null
     */
    public Map<String, List<ManageOrg>> judgeRepeat(Map<String, List<ManageOrg>> cur, Map<String, List<ManageOrg>> other) {
        // The other side's groups are flattened, because overlap is checked regardless of group
        // name.
        List<ManageOrg> others = other.values().stream().flatMap(List::stream).collect(Collectors.toList());
        Map<String, List<ManageOrg>> repeatMap = new LinkedHashMap<>();
        cur.forEach((groupName, items) -> {
            List<ManageOrg> repeats = items.stream()
                .filter(item -> others.stream().anyMatch(otherItem -> isRepeat(item, otherItem)))
                .collect(Collectors.toList());
            if (!repeats.isEmpty()) {
                repeatMap.put(groupName, repeats);
            }
        });
        // null, not an empty map, signals no overlap, so callers must check for null.
        return repeatMap.isEmpty() ? null : repeatMap;
    }

    /**
     * 每个重叠的分组与行政组织一条提示
     */
    public List<String> errorMessage(List<Map<String, List<ManageOrg>>> repeatMaps) {
        // distinct drops repeated messages, e.g. when several cadre rows of one group and admin
        // org overlap.
        return repeatMaps.stream().flatMap(map -> map.values().stream()).flatMap(List::stream)
            .map(item -> ResManager.loadKDString("“%s”的行政组织“%s”与其他已启用的管理权组织的管理范围重叠。",
                "ManageOrgService_0", "sihc-soebs-business", item.getGroupName(), item.getAdminOrgName()))
            .distinct()
            .collect(Collectors.toList());
    }

    // 行政组织相同或一方包含下级且另一方在其下，且干部类别、职级、职等都有交集（不限与任何范围相交）
    private boolean isRepeat(ManageOrg a, ManageOrg b) {
        // Orgs overlap when they are equal, or when one includes subordinates and is an ancestor
        // of the other; e.g. a with id 10 that includes sub, and b whose parents contain 10.
        boolean orgRepeat = a.getAdminOrgId().equals(b.getAdminOrgId())
            || a.isIncludeSub() && b.getParentOrgIds().contains(a.getAdminOrgId())
            || b.isIncludeSub() && a.getParentOrgIds().contains(b.getAdminOrgId());
        return orgRepeat
            && intersects(a.isCadreCategoryNoLimit(), a.getCadreCategoryIds(), b.isCadreCategoryNoLimit(), b.getCadreCategoryIds())
            && intersects(a.isJobLevelNoLimit(), a.getJobLevelIds(), b.isJobLevelNoLimit(), b.getJobLevelIds())
            && intersects(a.isJobGradeNoLimit(), a.getJobGradeIds(), b.isJobGradeNoLimit(), b.getJobGradeIds());
    }

    private boolean intersects(boolean noLimit, Set<Long> ids, boolean otherNoLimit, Set<Long> otherIds) {
        // A no-limit side matches anything, even an empty id set on the other side; two limited
        // sides need a shared id, so two empty sets never intersect.
        return noLimit || otherNoLimit || !Collections.disjoint(ids, otherIds);
    }

    // 上级行政组织：沿 parent 逐级向上
    private Set<Long> parentOrgIds(DynamicObject adminOrg) {
        Set<Long> ids = new HashSet<>();
        // Walks up the parent chain until it ends; the set leaves out the org itself, which is why
        // equal ids are checked on their own.
        for (DynamicObject parent = adminOrg.getDynamicObject("parent"); parent != null; parent = parent.getDynamicObject("parent")) {
            ids.add(parent.getLong("id"));
        }
        return ids;
    }

    // 多选基础资料的 id
    private Set<Long> ids(DynamicObject row, String field) {
        // Multi-select base data rows hold the selected id in fbasedataid_id; duplicates collapse
        // in the set.
        return row.getDynamicObjectCollection(field).stream().map(value -> value.getLong("fbasedataid_id"))
            .collect(Collectors.toSet());
    }
}
