/*
 * Answers whether any Word file template matches a filter; callers get the shared instance through
 * the service factory.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description Word文件模板仓储
 */
public class WordFileTmpRepository {

    private static final HRBaseServiceHelper WORD_FILE_TMP_HELPER = new HRBaseServiceHelper("soebs_wordfiletmp");

    public static WordFileTmpRepository getInstance() {
        return ServiceFactory.getService(WordFileTmpRepository.class);
    }

    /**
     * 是否存在符合条件的Word文件模板
     */
    public boolean queryExist(QFilter filter) {
        // Returns true when at least one soebs_wordfiletmp record matches the filter.
        return WORD_FILE_TMP_HELPER.isExists(filter);
    }
}
