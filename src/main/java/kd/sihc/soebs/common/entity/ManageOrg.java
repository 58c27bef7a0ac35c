package kd.sihc.soebs.common.entity;

import java.io.Serializable;
import java.util.Set;

/**
 * @Description 干部管理权组织的一个管理范围，用于判断两个管理权组织是否重叠
 *
 * One admin org of a manage-org group with its cadre category, job level and job grade scopes;
 * a "no limit" flag means the scope covers every value and the id set is not consulted.
 */
public class ManageOrg implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after compatible field changes; changing it
     * makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /** 分组名称 (groupname) */
    private String groupName;
    /** 行政组织 (admorg) */
    private Long adminOrgId;
    private String adminOrgName;
    /** 上级行政组织 (admorg.parent 逐级) */
    private Set<Long> parentOrgIds;
    /** 包含下级 (includesub) */
    private boolean includeSub;
    /** 干部类别不限 (nolimit) / 干部类别 (cadrecategory) */
    private boolean cadreCategoryNoLimit;
    /**
     * Holds ids only for the categories chosen; the flag above decides whether the set matters at
     * all.
     */
    private Set<Long> cadreCategoryIds;
    /** 职级不限 (levelnolimit) / 职级 (joblevel) */
    private boolean jobLevelNoLimit;
    private Set<Long> jobLevelIds;
    /** 职等不限 (gradenolimit) / 职等 (jobgrade) */
    private boolean jobGradeNoLimit;
    private Set<Long> jobGradeIds;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public String getAdminOrgName() {
        return adminOrgName;
    }

    public void setAdminOrgName(String adminOrgName) {
        this.adminOrgName = adminOrgName;
    }

    /**
     * Returns the stored set itself, or null when never set; changes made through it change this
     * scope.
     */
    public Set<Long> getParentOrgIds() {
        return parentOrgIds;
    }

    /**
     * The set is kept as passed, not copied, so caller and scope share it; the same holds for
     * every id set here.
     */
    public void setParentOrgIds(Set<Long> parentOrgIds) {
        this.parentOrgIds = parentOrgIds;
    }

    public boolean isIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(boolean includeSub) {
        this.includeSub = includeSub;
    }

    public boolean isCadreCategoryNoLimit() {
        return cadreCategoryNoLimit;
    }

    public void setCadreCategoryNoLimit(boolean cadreCategoryNoLimit) {
        this.cadreCategoryNoLimit = cadreCategoryNoLimit;
    }

    public Set<Long> getCadreCategoryIds() {
        return cadreCategoryIds;
    }

    public void setCadreCategoryIds(Set<Long> cadreCategoryIds) {
        this.cadreCategoryIds = cadreCategoryIds;
    }

    public boolean isJobLevelNoLimit() {
        return jobLevelNoLimit;
    }

    public void setJobLevelNoLimit(boolean jobLevelNoLimit) {
        this.jobLevelNoLimit = jobLevelNoLimit;
    }

    public Set<Long> getJobLevelIds() {
        return jobLevelIds;
    }

    public void setJobLevelIds(Set<Long> jobLevelIds) {
        this.jobLevelIds = jobLevelIds;
    }

    public boolean isJobGradeNoLimit() {
        return jobGradeNoLimit;
    }

    public void setJobGradeNoLimit(boolean jobGradeNoLimit) {
        this.jobGradeNoLimit = jobGradeNoLimit;
    }

    public Set<Long> getJobGradeIds() {
        return jobGradeIds;
    }

    public void setJobGradeIds(Set<Long> jobGradeIds) {
        this.jobGradeIds = jobGradeIds;
    }
}
