/*
 * Rejects position rows whose administrative organization differs from that of the stored position
 * with the same number. All stored positions are fetched in one query by the rows' numbers and
 * indexed by number. Each row is then handed to PositionValidatorServiceHelper with that index,
 * and any non-empty message it returns becomes a fatal error on the row.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 * 判断修改行政组织合法性
 */
public class PositionCannotUpdateAdminorgValidator extends AbstractHRBizRuleBaseValidator {

    private PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("adminorg.id");
        fields.add("number");
        return fields;
    }

    @Override
    public void validate() {
        // Numbers go into a set, so duplicate numbers among the rows cause one lookup, not
        // several.
        Set<String> numbers = Sets.newHashSetWithExpectedSize(dataEntities.length);
        Arrays.stream(dataEntities).forEach(data -> numbers.add(data.getDataEntity().getString("number")));
        DynamicObject[] positionInfo = PositionQueryRepository.getInstance().queryPositionByNumbers(numbers);
        // If no row matches a stored position, there is nothing to compare against, and every row
        // passes.
        if (PositionUtils.isArrayEmpty(positionInfo)){
            return;
        }
        // If two stored positions share a number, the merge function keeps the first one returned.
        Map<String, DynamicObject> numberAndAdminOrgMap = Arrays.stream(positionInfo).collect(Collectors.toMap(dy -> dy.getString("number"),dy-> dy,(v1, v2) ->v1));

        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject position = data.getDataEntity();
            String msg = positionValidatorServiceHelper.validateAdminOrgIsChange(position,numberAndAdminOrgMap);
            if(StringUtils.isNotEmpty(msg)){
                this.addFatalErrorMessage(data,msg);
            }
        }
    }
}
