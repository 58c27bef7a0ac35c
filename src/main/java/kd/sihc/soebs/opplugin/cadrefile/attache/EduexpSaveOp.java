/*
 * Saves education-experience records: inside the operation transaction, the operation key chooses
 * an insert path or an update path, and each entity has its strings trimmed before it goes to the
 * pereduexpinfo service. On update, the stored record is loaded and compared with the submitted
 * one, along with each certificate type's sub-entity, to build a map from form key to changed
 * flag. If nothing changed, the operation is cancelled with a message; otherwise the map goes to
 * the update call. A failed service result cancels the operation and throws KDBizException, which
 * stops the loop over the remaining entities.
 */
package kd.sihc.soebs.opplugin.cadrefile.attache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.hr.hspm.common.enums.InfoClassifyFormOperateEnum;
import kd.sdk.hr.hspm.common.enums.PereduexpcerttypeFieldEnum;
import kd.sdk.hr.hspm.common.enums.PereduexpinfoFieldEnum;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.sdk.hr.hspm.common.utils.DynamicPropValidateUtil;
import kd.sihc.soebs.business.domain.service.infoclassify.IPereduexpinfoService;
import kd.sihc.soebs.opplugin.validator.cadrefile.attache.PereduexpinfoValidator;

/**
 * @Description 管理信息集教育经历保存操作
 */
public class EduexpSaveOp extends HRDataBaseOp {
    /**
     * One service instance, shared by the insert, query and update paths.
     */
    private final IPereduexpinfoService pereduexpinfoService = IPereduexpinfoService.getInstance();
    /**
     * Form key of the main education record, used as its key in the change map.
     */
    private final PereduexpinfoFieldEnum hrpiPereduexpEnum = PereduexpinfoFieldEnum.HRPI_PEREDUEXP;
    /**
     * Form key of the certificate sub-entity; in the change map it is suffixed with "_" and the
     * certificate type id.
     */
    private final PereduexpinfoFieldEnum hrpiPereduexpcertEnum = PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT;

    /**
     * 添加校验器
     *
     * @param args
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Adds PereduexpinfoValidator to the base validators, so its checks run before
        // beginOperationTransaction.
        args.addValidator(new PereduexpinfoValidator());
    }

    /**
     * 新增
     * @param args
     * @param dataEntities
     */
    protected void saveNew(BeginOperationTransactionArgs args, DynamicObject[] dataEntities) {
        // Entities are inserted one by one, so a failure on one throws and the later entities are
        // not inserted.
        for (DynamicObject dataEntity : dataEntities) {
            // 去除字符串首尾的空格
            DynamicPropValidateUtil.trim(dataEntity);
            // 新增数据
            HrpiServiceOperateResult operateResult = pereduexpinfoService.insertPereduexpinfo(dataEntity);
            this.validateOperateResult(args, operateResult);
        }
    }

    /**
     * 事务切面开始
     *
     * @param args
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        String operationKey = args.getOperationKey();
        // 表单操作Key获取管理信息集操作Key枚举对象
        InfoClassifyFormOperateEnum operateKeyEnum = InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey(operationKey);
        // Operation keys that do not map to an enum value are ignored, and neither insert nor
        // update runs.
        if (HRObjectUtils.isEmpty(operateKeyEnum)) {
            return;
        }

        // 根据操作key进行分支
        switch (operateKeyEnum) {
            // 保存
            case FORM_BTN_DO_SAVE:
                saveNew(args, dataEntities);
                break;
            // 更新
            case FORM_BTN_UPDATE:
                saveOverride(args, dataEntities);
                break;
            default:
                break;
        }
    }

    /**
     * 校验返回结果
     * 当操作失败时,取消操作流程并抛出异常
     *
     * @param operateResult
     */
    protected void validateOperateResult(BeginOperationTransactionArgs args, HrpiServiceOperateResult operateResult) {
        // Passes true as the cancel flag, so every failure in saveNew or saveOverride both marks
        // the operation cancelled and throws.
        this.validateOperateResult(args, operateResult, true);
    }

    /**
     * 校验返回结果
     * 当操作失败时,抛出异常
     *
     * @param operateResult
     * @param cancelOperationFlag
     */
    protected void validateOperateResult(BeginOperationTransactionArgs args, HrpiServiceOperateResult operateResult,
                                         boolean cancelOperationFlag) {
        // A successful result does nothing; on failure the result's message becomes the exception
        // text.
        if (!operateResult.isSuccess()) {
            if(cancelOperationFlag) {
                // 取消操作
                args.setCancelOperation(true);
            }
            // 抛出异常
            throw new KDBizException(operateResult.getMessage());
        }
    }

    /**
     * 更新
     * @param args
     * @param dataEntities
     */
    protected void saveOverride(BeginOperationTransactionArgs args, DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            // 去除字符串首尾的空格
            DynamicPropValidateUtil.trim(dataEntity);
            // 编辑保存数据
            Long pkId = dataEntity.getLong("id");
            // 查询数据库中已保存的数据
            DynamicObject dbDy = pereduexpinfoService.getPereduexpinfo(pkId);
            // 判断是否有数据发生变化
            Map<String, Boolean> checkChangedMap = checkChanged(dataEntity, dbDy);
            // flag becomes true if any map entry is true, meaning the main record or any
            // certificate type changed.
            boolean flag = false;
            for (Boolean checked : checkChangedMap.values()) {
                if (checked) {
                    flag = true;
                    break;
                }
            }
            // 判断标志
            if (isNoDataChanged(args, flag)) {
                // The unchanged entity skips the update; isNoDataChanged has already set the
                // cancel flag and message on args.
                continue;
            }
            // 调用单据保存服务方法
            HrpiServiceOperateResult operateResult = pereduexpinfoService.updatePereduexpinfo(pkId, dataEntity, checkChangedMap);
            this.validateOperateResult(args, operateResult);
        }
    }

    /**
     * 检验是否有数据被修改(有些没被修改数据会在这里被屏蔽掉)
     * @param args
     * @param compareResult
     * @return
     */
    protected boolean isNoDataChanged(BeginOperationTransactionArgs args, boolean compareResult) {
        /* 若数据没有发生变化则返回 */
        if (!(compareResult)) {
            // 取消操作
            args.setCancelOperation(true);
            // 添加提示信息
            getOperationResult().setMessage("the entity has not changed.");
            // Returning true tells saveOverride to skip this entity.
            return true;
        }
        return false;
    }

    /**
     * 判断是否有数据被修改
     * @param dataEntity 前端传入的数据实体
     * @return
     */
    private Map<String, Boolean> checkChanged(DynamicObject dataEntity, DynamicObject dbDy) {
        // Holds the main form key plus one entry for each certificate type marked new or edited.
        Map<String, Boolean> resultMap = new HashMap<>(16);
        /** 根据教育信息实体的扩展名选择比较方式 */
        String extendName = dataEntity.getDataEntityType().getExtendName();
        boolean pereduexpChangeFlag = false;
        // For the "soebs_pereduexp_dg" extension, only the properties named in the entity's
        // eduprops string are compared; other extensions use the two-argument checkChanged.
        if (HRStringUtils.equals(extendName, "soebs_pereduexp_dg")) {
            pereduexpChangeFlag = DynamicPropValidateUtil.checkChanged(dataEntity, dbDy,
                    dataEntity.getString("eduprops"));
        }else {
            pereduexpChangeFlag = DynamicPropValidateUtil.checkChanged(dataEntity, dbDy);
        }
        resultMap.put(hrpiPereduexpEnum.getFormKey(), pereduexpChangeFlag);

        /** 取出数据中每一个证书子实体,判断子实体中是否发生变化还有子实体变化的操作类型operatetype */
        Long pkId = dataEntity.getLong("id");
        /** 教育信息中数据库已保存的所有证书子实体 */
        Map<Long, DynamicObject> pereduexpcertDyMap = pereduexpinfoService.queryMapPereduexpcert(pkId);
        /** 证书类型id集合 */
        List<Long> certtypeIdList = pereduexpinfoService.queryCerttype();
        // Only certificate types with an operatetype_<id> property on the entity are checked; for
        // example, type 5 reads "operatetype_5" and writes the map key formKey_5.
        for (Long certtypeId : certtypeIdList) {
            /** 判断是否存在此证书类型字段 */
            boolean operatetypeFlag = dataEntity.getDataEntityType()
                    .getProperties()
                    .containsKey("operatetype_" + certtypeId);
            if (!operatetypeFlag) {
                continue;
            }
            // 获取各个证书类型操作标识字段的值
            String operateType = dataEntity.getString("operatetype_" + certtypeId);
            /** 判断是否为新增证书 */
            if (!HRStringUtils.isEmpty(operateType) && HRStringUtils.equals(operateType, "0")) {
                // An operatetype of "0" marks a new certificate, so the entry is always true.
                resultMap.put(String.join("_", hrpiPereduexpcertEnum.getFormKey(), String.valueOf(certtypeId)), Boolean.TRUE);
            }
            /** 若不是新增操作则去比较是否有实体发生变化 */
            if (!HRStringUtils.isEmpty(operateType) && HRStringUtils.equals(operateType, "1")) {
                // 从前端实体中取出当前类型证书相关字段值存入证书子实体对象中
                DynamicObject pereduexpcertDy = pereduexpinfoService.coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId);
                // 取出数据库中当前类型的证书子实体
                DynamicObject pereduexpcertDbDy = pereduexpcertDyMap.get(certtypeId);
                // 若数据库中不存在则按新增处理
                if (HRObjectUtils.isEmpty(pereduexpcertDbDy)) {
                    // No stored certificate of this type exists, so it is treated as new and
                    // flagged true.
                    resultMap.put(String.join("_", hrpiPereduexpcertEnum.getFormKey(), String.valueOf(certtypeId)), Boolean.TRUE);
                }else {
                    // Compares only the properties that PereduexpcerttypeFieldEnum selects for
                    // this certificate type.
                    boolean pereduexpcertChangeFlag = DynamicPropValidateUtil.checkChanged(pereduexpcertDy, pereduexpcertDbDy,
                            PereduexpcerttypeFieldEnum.getSelectProperties(certtypeId));
                    resultMap.put(String.join("_", hrpiPereduexpcertEnum.getFormKey(), String.valueOf(certtypeId)), pereduexpcertChangeFlag);
                }
            }
        }
        return resultMap;
    }
}
