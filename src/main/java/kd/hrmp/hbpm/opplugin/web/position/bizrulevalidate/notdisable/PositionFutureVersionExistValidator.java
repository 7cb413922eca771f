/*
 * Stops a future position version from taking effect when another future version of the same boid
 * already exists. It runs one query for future versions of all boids in the batch and keys them by
 * boid. Each matching entity gets a fatal error built by PositionValidatorServiceHelper from the
 * entity's name and the found version's bsed.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 * 岗位未来版本生效前校验唯一性
 */
public class PositionFutureVersionExistValidator extends AbstractHRBizRuleBaseValidator {

    /**
     * The helper is created once per validator instance and used only to build the error text.
     */
    private PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("number");
        fields.add("name");
        return fields;
    }

    @Override
    public void validate() {
        List<Long> positionBoidList = Arrays.stream(dataEntities)
                .map(data -> data.getDataEntity().getLong("boid")).collect(Collectors.toList());
        // An empty batch returns early, so the repository is never called with an empty list.
        if (CollectionUtils.isEmpty(positionBoidList)) {
            return;
        }

        DynamicObject[] positionFutureVersions = PositionQueryRepository.getInstance().queryPositionFutureVersion(positionBoidList);
        // When no future versions exist, the loop is skipped and the whole batch passes.
        if (positionFutureVersions.length == 0) {
            return;
        }

        // When a boid has several future versions, the later one in the returned array is kept,
        // and its bsed appears in the message.
        Map<Long, DynamicObject> futureVersionMap = Arrays.stream(positionFutureVersions)
                .collect(Collectors.toMap(dyn -> dyn.getLong("boid"), dyn -> dyn, (v1, v2) -> v2));

        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject pos = data.getDataEntity();
            DynamicObject futureVersion = futureVersionMap.get(pos.getLong("boid"));
            // Only boids that have a future version get an error. The message is added whatever
            // the helper returns.
            if (futureVersion != null) {
                addFatalErrorMessage(data, positionValidatorServiceHelper.validateHasFutureVersion(
                        pos.getLocaleString("name").getLocaleValue(), futureVersion.getDate("bsed")));
            }
        }
    }
}
