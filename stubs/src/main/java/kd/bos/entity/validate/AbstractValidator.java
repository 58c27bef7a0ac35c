// Stand-in of the platform's validator: the records to check, the operation, and the messages it gives.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private OperateOption option;

    private String operateKey;

    private String operationName;

    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    /** Set by the host before it runs the validator. */
    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey, String operationName,
                           OperateOption option) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
        initializeConfiguration();
    }

    public void initializeConfiguration() {
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new ValidationErrorInfo(dataEntity, message, false));
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new ValidationErrorInfo(dataEntity, message, true));
    }

    public List<ValidationErrorInfo> getErrors() {
        return errors;
    }
}
