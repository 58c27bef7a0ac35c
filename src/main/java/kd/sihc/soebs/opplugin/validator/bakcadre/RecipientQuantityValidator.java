/*
 * Rejects a bill when any row of its entryentity grid lists more than ten notification recipients.
 * For each data entity it maps every row's recipients entries to the person id of the selected
 * base data. At most one error is added per bill, since anyMatch stops at the first row over the
 * limit.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class RecipientQuantityValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObjectCollection dynamicObjectCollection =  extendedDataEntity.getDataEntity()
                    .getDynamicObjectCollection("entryentity");
            boolean tooManyRecipients = dynamicObjectCollection.stream().anyMatch(dynamicObject -> {
                List <Long> userIds = dynamicObject.getDynamicObjectCollection("recipients").stream()
                        .map(dynObj -> dynObj.getDynamicObject("fbasedataid").getLong("person.id"))
                        .collect(Collectors.toList());
                // The limit is strict: a row with 10 recipients passes and one with 11 fails. Ids
                // are not deduplicated, so a person picked twice counts twice.
                return userIds.size() >10;
            });
            if (tooManyRecipients) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                        "每个行政组织通知接收人员上限为10人，请调整。",
                        "RecipientQuantityValidator_0", "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }

}
