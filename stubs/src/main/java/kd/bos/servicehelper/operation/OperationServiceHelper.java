/*
 * Stand-in for the host platform: the operation engine. It gives new data entities their ids,
 * reads the operation registry (operations.properties on the classpath: entity.operation = classes
 * in run order), runs every validator on the batch, and only when none reported an error runs the
 * plug-ins' transaction events around the host's own write.
 */
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;

/**
 * Runs one registered operation by creating each class listed for entity.operation and sorting out
 * the plug-ins and validators. It gives id-less rows new ids and runs the sorted validators over
 * one shared context. Then, only if no row has an error or fatal error, it runs the plug-ins'
 * begin events, the host write and the after events, so warnings alone never stop the run. A
 * KDBizException becomes an Error at row -1 and fails the result, but unlike a real transaction
 * nothing already written is rolled back.
 */
public class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (String className : registry(entityNumber + "." + operationKey)) {
            Object instance = newInstance(className);
            if (instance instanceof AbstractOperationServicePlugIn) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) instance;
                plugIn.setOperateOption(option);
                plugIns.add(plugIn);
                plugIn.onAddValidators(validators);
            } else {
                validators.addValidator((AbstractValidator) instance);
            }
        }
        List<AbstractValidator> ordered = new ArrayList<>(validators.getValidators());
        ordered.forEach(validator -> validator.setValidatePriority(ValidatePriority.Default));
        ordered.sort(Comparator.comparing((AbstractValidator validator) -> validator.getValidatePriority() != ValidatePriority.First)
                .thenComparingInt(AbstractValidator::getSeq));

        ExtendedDataEntity[] extendedDataEntities = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            if (dataEntities[i].getLong("id") == 0L) {
                dataEntities[i].set("id", DataStore.newId(entityNumber));
            }
            extendedDataEntities[i] = new ExtendedDataEntity(dataEntities[i], i);
        }
        ValidateContext validateContext = new ValidateContext();
        BizValidateContext bizValidateContext = new BizValidateContext();
        for (AbstractValidator validator : ordered) {
            validator.initialize(extendedDataEntities, operationKey, option, validateContext);
            if (validator instanceof AbstractHRBizRuleBaseValidator) {
                ((AbstractHRBizRuleBaseValidator) validator).setBizValidateContext(bizValidateContext);
            }
            validator.validate();
        }
        OperationResult result = new OperationResult();
        result.getAllErrorOrValidateInfo().addAll(validateContext.getValidateResults().getAllInfos());
        if (!validateContext.getValidateResults().getErrorDataIndexs().isEmpty()) {
            result.setSuccess(false);
            return result;
        }
        try {
            plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities)));
            write(operationKey, dataEntities);
            plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities)));
        } catch (KDBizException e) {
            result.getAllErrorOrValidateInfo().add(new OperateInfo(e.getMessage(), ErrorLevel.Error, -1));
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * The host's own write for the operation; other operations leave the writing to the plug-ins.
     */
    private static void write(String operationKey, DynamicObject[] dataEntities) {
        switch (operationKey) {
            case "save":
            case "importdata":
            case "confirmchange":
                break;
            case "enable":
            case "disable":
                for (DynamicObject dataEntity : dataEntities) {
                    dataEntity.set("enable", "enable".equals(operationKey) ? "1" : "0");
                }
                break;
            case "audit":
                for (DynamicObject dataEntity : dataEntities) {
                    dataEntity.set("status", "C");
                }
                break;
            default:
                return;
        }
        SaveServiceHelper.save(dataEntities);
    }

    private static String[] registry(String key) {
        Properties registry = new Properties();
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/operations.properties")) {
            if (in == null) {
                throw new IllegalStateException("operations.properties is not on the classpath");
            }
            registry.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read operations.properties", e);
        }
        String classes = registry.getProperty(key);
        if (classes == null) {
            throw new IllegalArgumentException("no operation registered as " + key);
        }
        return classes.trim().split("\\s*,\\s*");
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
