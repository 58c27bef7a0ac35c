/*
 * Quits cadre files inside the operation transaction. Property preparation loads every cadre file
 * field, and a finish validator screens the rows. Then beginOperationTransaction reads the JSON
 * text in the operation option "quitInfoMap", turns it into a map of quit details keyed by Long
 * id, and hands that map with the rows to the application service's quitCadreFile.
 */
package kd.sihc.soebs.opplugin.cadrefile;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;
import kd.sihc.soebs.common.util.EntityFieldUtils;
import kd.sihc.soebs.opplugin.validator.cadrefile.CadreQuitFinishValidator;

/**
 * @Description 台账异动管理提交
 */
public class CadreFileQuitOp extends HRDataBaseOp implements CadreFileQuitConstants{
    private static final Log LOG = LogFactory.getLog(CadreFileQuitOp.class);

    /**
     * Resolved once when the class loads and shared by every instance of this operation.
     */
    private static final CadreFileApplicationService fileApplicationService = ServiceFactory.getService(CadreFileApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // Loads all fields of the cadre file entity, so the service receives complete rows and not
        // only a few keys.
        e.getFieldKeys().addAll(EntityFieldUtils.getAllFields("soebs_cadrefile"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        //包含校验
        e.addValidator(new CadreQuitFinishValidator());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        super.beginOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();

        OperateOption option = this.getOption();
        String quitInfoMapStr = option.getVariableValue("quitInfoMap");

        Map<Long, Map<String, Object>> quitInfoMap;
        try {
            // Jackson turns the JSON object keys into Long values. For example, {"12":{"k":1}}
            // gives key 12L, and its inner object becomes a String-to-Object map.
            quitInfoMap =  new ObjectMapper().readValue(quitInfoMapStr, new TypeReference<Map<Long,Map<String, Object>>>(){});
            fileApplicationService.quitCadreFile(dataEntities, quitInfoMap);
        } catch (JsonProcessingException ex) {
            // The error is rethrown unchecked so the operation fails instead of quitting files
            // without their details.
            throw new RuntimeException(ex);
        }
    }


}
