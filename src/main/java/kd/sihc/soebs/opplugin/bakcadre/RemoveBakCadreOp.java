/*
 * Moves the selected records out of the reserve pool once the operation's transaction is about to
 * run. Ids come from the entities that passed validation. The exit type, appsituation, reason,
 * exit date and removebakappid come from the operation's option variables. If the parsed exit date
 * is already past, the records are removed at once. Otherwise the ids, date and removebakappid go
 * to the deferred handler.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

/**
 * 后备干部移出opPlugin
 *
 */
public class RemoveBakCadreOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(RemoveBakCadreOp.class);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        super.beforeExecuteOperationTransaction(beforeOperationArgs);
        List<ExtendedDataEntity> extendedDataEntities = beforeOperationArgs.getValidExtDataEntities();
        List<Long> ids = new ArrayList<>(extendedDataEntities.size());
        // getValidExtDataEntities holds only entities that passed validation, so rejected records
        // never reach removal.
        extendedDataEntities.forEach(extendedDataEntity -> ids.add(extendedDataEntity.getDataEntity()
                .getLong("id")));
        String appsituation = getOption().getVariableValue("appsituation");
        String reason = getOption().getVariableValue("reason");
        // exittype arrives as a Base64-serialized DynamicObject and is restored here, while the
        // other variables are plain strings.
        DynamicObject exitType = (DynamicObject) SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("exittype"));
        String bakexitdateStr = getOption().getVariableValue("bakexitdate");
        // Long.parseLong throws NumberFormatException when the variable is absent or not numeric,
        // which stops the operation before any date handling.
        Long removebakappid = Long.parseLong(getOption().getVariableValue("removebakappid"));
        //转换日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try{
            // The string must match yyyy-MM-dd HH:mm:ss. On failure the error is only logged and
            // date keeps the current time captured just above.
            date = formatter.parse(bakexitdateStr);
        }catch (ParseException e){
            logger.error("beforeExecuteOperationTransaction getDate", e);
        }
        // before is strict, so an exit date equal to or after the current instant takes the
        // deferred branch.
        if (date.before(new Date())){
            BakCadreFileService.removeBakCadre(ids, exitType, appsituation, reason);
        } else {
            RemoveBakCadreFileService.futureDateHandle(ids, date, removebakappid, exitType, appsituation);
        }
    }
}
