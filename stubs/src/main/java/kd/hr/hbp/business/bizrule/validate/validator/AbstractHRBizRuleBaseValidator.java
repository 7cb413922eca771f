/*
 * Stand-in for the host platform: the base of the business-rule validators, which also share a
 * business validate context across one run.
 */
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {

    private BizValidateContext bizValidateContext;

    public BizValidateContext getBizValidateContext() {
        return bizValidateContext;
    }

    public void setBizValidateContext(BizValidateContext bizValidateContext) {
        this.bizValidateContext = bizValidateContext;
    }
}
