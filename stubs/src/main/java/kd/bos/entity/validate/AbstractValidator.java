/*
 * Stand-in for the host platform: the base of every validator. The operation engine hands it the
 * batch, the operate key, the option and the run's shared context, then calls validate().
 */
package kd.bos.entity.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private OperateOption option;
    private ValidateContext validateContext;
    private ValidatePriority validatePriority = ValidatePriority.Default;
    private boolean addBillNoForContent = true;

    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey, OperateOption option,
                           ValidateContext validateContext) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        this.option = option;
        this.validateContext = validateContext;
    }

    public abstract void validate();

    /**
     * The properties the validator reads; the host loads them before validating.
     */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public void setValidatePriority(ValidatePriority validatePriority) {
        this.validatePriority = validatePriority;
    }

    public ValidatePriority getValidatePriority() {
        return validatePriority;
    }

    /**
     * Validators with a lower sequence run earlier.
     */
    public int getSeq() {
        return 0;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    /**
     * Whether the bill number is put in front of the message content.
     */
    public void setAddBillNoForContent(boolean addBillNoForContent) {
        this.addBillNoForContent = addBillNoForContent;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, message, ErrorLevel.FatalError);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, message, ErrorLevel.Error);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, message, ErrorLevel.Warning);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, message, ErrorLevel.Error);
    }

    private void add(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        String number = dataEntity.getDataEntity().getString("number");
        String content = addBillNoForContent && number != null && !number.isEmpty() ? number + "：" + message : message;
        validateContext.getValidateResults().add(new OperateInfo(content, level, dataEntity.getDataEntityIndex()));
    }
}
