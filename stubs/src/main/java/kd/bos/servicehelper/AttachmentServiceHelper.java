// Stand-in of the platform's attachment service: attachments are records of bos_attachment (entity, billid, attachkey).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    /** Removes every attachment of the entity's records with the ids. */
    public static void remove(String entity, List<Object> billIds) {
        HRBaseServiceHelper.create("bos_attachment").deleteByFilter(new QFilter[] {
            new QFilter("entity", "=", entity), new QFilter("billid", "in", billIds)});
    }
}
