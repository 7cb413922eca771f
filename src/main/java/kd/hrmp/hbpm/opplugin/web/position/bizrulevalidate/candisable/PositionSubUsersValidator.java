/*
 * Blocks disabling positions that still have people on them. validate picks the position boids to
 * check and asks HrpiMServiceHelper once for the subset that has users. It then adds a fatal error
 * to each entity whose boid is in that set.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.candisable;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.infrastructure.client.person.HrpiMServiceHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;

/**
 * 校验岗位下是否存在在职人员
 */
public class PositionSubUsersValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("enable");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        if (PositionUtils.isArrayEmpty(dataEntities)) {
            return;
        }
        // For confirmchange only entities whose enable is "0" are queried; for any other operate
        // key every entity is queried.
        boolean fromChange = "confirmchange".equals(this.getOperateKey());
        List<Long> positionIds;
        if (fromChange) {
            positionIds = Arrays.stream(dataEntities)
                    .filter(dataEntity -> "0".equals(dataEntity.getDataEntity().getString("enable")))
                    .map(dataEntity -> dataEntity.getDataEntity().getLong("boid")).collect(Collectors.toList());
        } else {
            positionIds = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("boid")).collect(Collectors.toList());
        }
        // An empty list skips the query, so no errors are raised.
        if (!positionIds.isEmpty()) {
            Set<Long> existUserPosition = HrpiMServiceHelper.queryExistUserPosition(positionIds);
            // Loops over all entities, not only the queried ones. An unqueried entity is flagged
            // only if its boid is in the returned set, for example when it shares a boid with a
            // queried entity.
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // The primitive long is boxed to Long for the contains lookup on the returned set.
                long positionId = dataEntity.getDataEntity().getLong("boid");
                if (existUserPosition.contains(positionId)) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("岗位有在职人员，不允许禁用。", "PositionSubUsersValidator_0", "hrmp-hbpm-opplugin", new Object[0]));
                }
            }
        }
    }
}
