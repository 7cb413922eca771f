/*
 * Blocks each position bill whose countryregion and city fail the helper's consistency check. Both
 * values are passed as whole objects, so the helper can read their fields. A null or empty message
 * from the helper lets the bill pass, and any other message becomes that bill's fatal error.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 * 国家/地区和城市一致性校验
 */
public class CountryAndCityValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("countryregion");
        fields.add("city");
        return fields;
    }

    @Override
    public void validate() {
        // One helper instance is shared by every bill in the batch, while errors are added per
        // bill.
        PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject position = data.getDataEntity();
            String msg = positionValidatorServiceHelper.validateCountryAndCity(position.getDynamicObject("countryregion"), position.getDynamicObject("city"));
            if (StringUtils.isNotEmpty(msg)) {
                addFatalErrorMessage(data, msg);
            }
        }
    }
}
