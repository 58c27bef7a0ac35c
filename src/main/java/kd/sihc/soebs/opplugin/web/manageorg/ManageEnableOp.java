/*
 * An operation plugin that attaches ManageOrgValidator to the operation. It also lists the entry
 * and field keys to load onto the data entities, on top of those the parent class prepares.
 */
package kd.sihc.soebs.opplugin.web.manageorg;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.common.constants.ManageOrgConstants;
import kd.sihc.soebs.opplugin.validator.manageorg.ManageOrgValidator;

public class ManageEnableOp extends HRCoreBaseBillOp implements ManageOrgConstants {
    @Override public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ManageOrgValidator());
    }

    @Override public void onPreparePropertys(final PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Fields not listed here may be absent from the entities that validators receive.
        args.getFieldKeys().add("groupentity");
        args.getFieldKeys().add("subentryentity");
        args.getFieldKeys().add("groupname");
        args.getFieldKeys().add("cadsubentity");
        args.getFieldKeys().add("groupentity");
        args.getFieldKeys().add("admorg");
        args.getFieldKeys().add("includesub");
        args.getFieldKeys().add("nolimit");
        args.getFieldKeys().add("cadrecategory");
        args.getFieldKeys().add("levelnolimit");
        args.getFieldKeys().add("joblevel");
        args.getFieldKeys().add("gradenolimit");
        args.getFieldKeys().add("jobgrade");
    }
}
