/*
 * Adds a bak cadre file in three phases that share state through the operation option. Before the
 * transaction it fixes the entity id from the backFileId option, builds a period object from the
 * form data and a Base64-serialized child entity, and asks BakCadreApplicationService to prepare a
 * version. Inside the transaction BakCadreFileService creates the file. After the transaction, if
 * the operation result is unsuccessful, the preparation result stored as JSON under
 * BEFOERCREATEBAKCADRERESULT is passed back to cancel that version.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;

/**
 * 添加后备干部档案
 *
 */
public class AddBakFileOp extends HRDataBaseOp {
    
    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs e) {
        // Only the first data entity is used, so the operation expects a single entity.
        DynamicObject dyn = e.getDataEntities()[0];
        // The id is forced from the backFileId option so that the saved entity and the
        // KEY_BAKCADREID parameter refer to the same id. A missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        dyn.set("id", Long.valueOf(this.getOption().getVariableValue("backFileId")));
        String childEntityStr = this.getOption().getVariableValue("childEntity");
        // The caller must supply childEntity as a Base64-serialized DynamicObject.
        DynamicObject childEntity = (DynamicObject)SerializationUtils.deSerializeFromBase64(childEntityStr);
        
        String attachmentStr = this.getOption().getVariableValue("attachmentData");
        // The attachment JSON maps a key to a list of attachment maps. The cast is unchecked, so
        // the shape is not verified at runtime.
        Map<String, List<Map<String, Object>>> attachmentDatas = (Map<String, List<Map<String, Object>>>)SerializationUtils
            .fromJsonString(attachmentStr, Map.class);
        
        DynamicObject periodBo = BakCadrePeroidService.transfromDfModel2Model(dyn, childEntity);
        
        // The capacity of 4 matches the four entries put below.
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put(BakCadreApplicationService.KEY_PEROID, periodBo);
        params.put(BakCadreApplicationService.KEY_PERSONID, dyn.getDynamicObject("employee"));
        params.put(BakCadreApplicationService.KEY_BAKCADREID, Long.valueOf(this.getOption().getVariableValue("backFileId")));
        params.put(BakCadreApplicationService.KEY_PEROID_ATTACHMENT, attachmentDatas);
        
        Map<String, Object> result = BakCadreApplicationService.getInstance().beforeCreateBakCadreVersion(params);
        // Only an explicit Boolean.FALSE counts as failure. A missing issuccess key, or a value
        // that is not a Boolean, lets the operation continue.
        boolean failed = Boolean.FALSE.equals(result.get("issuccess"));
        if (failed) {
            // Cancelling here stops the operation before its transaction starts. A message is set
            // only when the result has an errormessage key.
            e.setCancel(true);
            if (result.containsKey("errormessage")) {
                e.setCancelMessage(result.get("errormessage").toString());
            }
        } else {
            // The result is kept so afterExecuteOperationTransaction can undo the prepared
            // version. The key must be spelled exactly as it is read back later.
            this.getOption().setVariableValue("BEFOERCREATEBAKCADRERESULT",
                SerializationUtils.toJsonString(result));
        }
    }
    
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        DynamicObject dyn = e.getDataEntities()[0];
        // Failure uses the same explicit-FALSE rule. It is reported only through the operation
        // result, which is the flag afterExecuteOperationTransaction checks to trigger the cancel.
        Map<String, Object> result = BakCadreFileService.createBakCadreFile(dyn);
        boolean failed = Boolean.FALSE.equals(result.get("issuccess"));
        if (failed) {
            this.getOperationResult().setSuccess(false);
            if (result.get("errormessage") != null) {
                this.getOperationResult().setMessage(result.get("errormessage").toString());
            }
        }
    }
    
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        OperationResult operationResult = this.getOperationResult();
        // Any unsuccessful result, whatever its cause, sends the stored preparation result to
        // cancleCreateBakCadreVersion.
        if (!operationResult.isSuccess()) {
            String beforeResultStr = this.getOption().getVariableValue("BEFOERCREATEBAKCADRERESULT");
            Map<String, Object> params = (Map<String, Object>)SerializationUtils.fromJsonString(beforeResultStr, Map.class);
            BakCadreApplicationService.getInstance().cancleCreateBakCadreVersion(params);
        }
    }
}
