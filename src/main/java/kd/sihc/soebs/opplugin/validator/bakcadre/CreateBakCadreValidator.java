/*
 * Checks each selected record before a reserve cadre file is generated for it. A record with
 * filestatus "0" passes, "3" gets one error, and any other value, null included, gets the
 * duplicate-file error showing the person's full name. The meeting conclusion is checked only when
 * two things are true: the party committee meeting switch from BakParamConfigService is on, and
 * the record's bakexamine flag is set. In that case a conclusion of "0" is rejected before the
 * status is looked at. All errors are fatal.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description :  生成后备干部档案校验
 */
public class CreateBakCadreValidator extends AbstractValidator {

    /**
     * Resolved once when the class loads and shared by every instance of this validator.
     */
    private static final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // Read once per validate call, so every record in the batch is judged against the same
        // switch value.
        boolean partyCommitteeEnabled = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
        for (ExtendedDataEntity extendedData : extendedDataEntities) {
            DynamicObject dataEntity = extendedData.getDataEntity();
            String fullName = dataEntity.getString("fullname");
            String fileStatus = dataEntity.getString("filestatus");
            boolean bakexamine = dataEntity.getBoolean("bakexamine");
            String meetConclusion = dataEntity.getString("meetconclusion");
            if (partyCommitteeEnabled) {
                if (bakexamine) {
                    // A conclusion of "0" stops here, so such a record gets only this message even
                    // if its status is also not "0"; a null conclusion does not match and falls
                    // through to the status check.
                    if ("0".equals(meetConclusion)) {
                        this.addFatalErrorMessage(extendedData, ResManager
                                .loadKDString("党委会审核结果为不通过，无法生成后备档案。", "CreateBakCadreValidator_0",
                                        "sihc-soebs-opplugin"));
                    } else if (!"0".equals(fileStatus)) {
                        // Because "0".equals(null) and "3".equals(null) are both false, a null
                        // status reaches the duplicate-file branch below.
                        if ("3".equals(fileStatus)) {
                            this.addFatalErrorMessage(extendedData, ResManager
                                    .loadKDString("仅支持对待入池人员状态为“待生成”且党委会结果为“通过”的数据进行操作。",
                                            "CreateBakCadreValidator_2", "sihc-soebs-opplugin"));
                        } else {
                            // String.format fills the single %s with fullname; a null name is
                            // printed as "null".
                            this.addFatalErrorMessage(extendedData, String
                                    .format(ResManager.loadKDString("%s：已存在后备干部档案，无法重复生成。",
                                            "CreateBakCadreValidator_1", "sihc-soebs-opplugin"), fullName));
                        }
                    }
                } else if (!"0".equals(fileStatus)) {
                    // With bakexamine false, the meeting conclusion is ignored and only the file
                    // status decides, exactly as when the switch is off.
                    if ("3".equals(fileStatus)) {
                        this.addFatalErrorMessage(extendedData, ResManager
                                .loadKDString("仅支持对待入池人员状态为“待生成”且党委会结果为“通过”的数据进行操作。",
                                        "CreateBakCadreValidator_2", "sihc-soebs-opplugin"));
                    } else {
                        this.addFatalErrorMessage(extendedData, String
                                .format(ResManager.loadKDString("%s：已存在后备干部档案，无法重复生成。",
                                        "CreateBakCadreValidator_1", "sihc-soebs-opplugin"), fullName));
                    }
                }
            } else {
                // With the switch off, bakexamine and meetconclusion are never read into the
                // decision; the status rules are identical to the branches above.
                if (!"0".equals(fileStatus)) {
                    if ("3".equals(fileStatus)) {
                        this.addFatalErrorMessage(extendedData, ResManager
                                .loadKDString("仅支持对待入池人员状态为“待生成”且党委会结果为“通过”的数据进行操作。",
                                        "CreateBakCadreValidator_2", "sihc-soebs-opplugin"));
                    } else {
                        this.addFatalErrorMessage(extendedData, String
                                .format(ResManager.loadKDString("%s：已存在后备干部档案，无法重复生成。",
                                        "CreateBakCadreValidator_1", "sihc-soebs-opplugin"), fullName));
                    }
                }
            }


        }
    }

}
