// Stand-in of the platform's base of HR bill validators; the base itself checks nothing here.
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRCoreBaseBillValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
