/*
 * Reads whether the party committee meeting process is on, from the fixed system config record.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 后备干部参数配置
 */
public class BakParamConfigService {

    private static final HRBaseServiceHelper SYSTEMCONFIG_HELPER = new HRBaseServiceHelper("soecs_systemconfig");

    /** 系统参数配置记录 */
    private static final Long SYSTEM_CONFIG_ID = 1010L;

    /**
     * 是否启用党委会流程：系统参数配置的 ifptycmmte 为 "1"
     */
    public boolean getPartyCommitteeMeetingProcessStatus() {
        DynamicObject config = SYSTEMCONFIG_HELPER.queryOne("ifptycmmte", SYSTEM_CONFIG_ID);
        // A missing config record reads as off, so callers get false rather than an exception.
        return config != null && config.getBoolean("ifptycmmte");
    }
}
