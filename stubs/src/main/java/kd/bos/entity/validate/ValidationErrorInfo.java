// Stand-in of the platform's validation message: the record it is about, its text and whether it is fatal.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public class ValidationErrorInfo {

    private final ExtendedDataEntity dataEntity;

    private final String message;

    private final boolean fatal;

    public ValidationErrorInfo(ExtendedDataEntity dataEntity, String message, boolean fatal) {
        this.dataEntity = dataEntity;
        this.message = message;
        this.fatal = fatal;
    }

    public ExtendedDataEntity getDataEntity() {
        return dataEntity;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFatal() {
        return fatal;
    }
}
