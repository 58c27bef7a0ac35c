// Stand-in of the platform's information-set validator: runs the check of the operation (save, update, importnew, importoverride).
package kd.sdk.hr.hspm.opplugin;

import java.util.Date;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class InfoClassifyValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        switch (getOperateKey()) {
            case "save":
                validateNew(getDataEntities());
                break;
            case "update":
                validateOverride(getDataEntities());
                break;
            case "importnew":
                validateImportNew(getDataEntities());
                break;
            case "importoverride":
                validateImportOverride(getDataEntities());
                break;
            default:
                break;
        }
    }

    protected void validateNew(ExtendedDataEntity[] dataEntities) {
    }

    protected void validateOverride(ExtendedDataEntity[] dataEntities) {
    }

    protected void validateImportNew(ExtendedDataEntity[] dataEntities) {
    }

    protected void validateImportOverride(ExtendedDataEntity[] dataEntities) {
    }

    protected Date getNowDate() {
        return new Date();
    }

    /** A fatal error unless the start is before the end; a missing date is not compared. */
    protected void validateDateCompare(ExtendedDataEntity dataEntity, Date start, Date end, String message) {
        if (start != null && end != null && !start.before(end)) {
            addFatalErrorMessage(dataEntity, message);
        }
    }

    /** A fatal error when the start is after the end; a missing date is not compared. */
    protected void validateDateCompareAllowEqual(ExtendedDataEntity dataEntity, Date start, Date end, String message) {
        if (start != null && end != null && start.after(end)) {
            addFatalErrorMessage(dataEntity, message);
        }
    }
}
