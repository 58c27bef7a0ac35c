package kd.sihc.soebs.common.util;

import kd.bos.orm.query.QFilter;

/**
 * @Description 历史版本数据的通用过滤条件
 *
 * Shared filters, meant only as arguments, e.g. {@code new QFilter("boid", "=", id).and(CURRENTVERSION)};
 * never call and() on them, since and() changes the filter itself.
 */
public final class SIHCGeneralHisQFilters {

    /** 当前版本 */
    public static final QFilter CURRENTVERSION = new QFilter("iscurrentversion", "=", "1");

    /** 已生效（业务状态有效） */
    public static final QFilter EFFECTED = new QFilter("businessstatus", "=", "1");

    /**
     * No instances; the class exists only to share its two filters with every caller.
     */
    private SIHCGeneralHisQFilters() {
    }
}
