/*
 * Rejects a position bill when its number is already used by a stored position with a different
 * boid. One query covers all numbers in the batch. Each stored record found for a bill's number is
 * then checked in turn, so one bill can collect several errors. The message chosen depends on the
 * stored record's datastatus and on whether it is a standard position.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionBillQueryRepository;

public class NumberUniqueValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("number");
        return fields;
    }

    @Override
    public void validate() {
        List<String> positionNumbers = Arrays.stream(dataEntities).map(data -> data.getDataEntity().getString("number")).collect(Collectors.toList());
        // The returned map groups stored records by number; numbers with no stored record are
        // absent, so those bills are skipped.
        Map<String, List<DynamicObject>> numberAndPositionMap = PositionBillQueryRepository.getInstance().queryPositionByNumbers(positionNumbers);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject position = extendedDataEntity.getDataEntity();
            Long boid = position.getLong("boid");
            if (numberAndPositionMap.containsKey(position.getString("number"))) {
                List<DynamicObject> dyInDbList = numberAndPositionMap.get(position.getString("number"));
                dyInDbList.forEach(dyInDb -> validateNumberUnique(boid, dyInDb, extendedDataEntity));
            }
        }
    }

    private void validateNumberUnique(Long boid, DynamicObject dyInDb, ExtendedDataEntity extendedDataEntity) {
        long boidInDb = dyInDb.getLong("boid");
        // Records that share the bill's boid belong to the same position, so reusing a number
        // across its own versions adds no error. A bill with boid 0 is compared against every
        // stored record whose boid is nonzero.
        if (boidInDb != boid) {
            // A to-be-effective record is reported together with its bsed, formatted as
            // yyyy-MM-dd.
            if (HisModelDataStatusEnum.TO_BE_EFFECT.getStatus().equals(dyInDb.getString("datastatus"))) {
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("岗位编码与%s生效的岗位编码相同，请修改。",
                        "NumberUniqueValidator_0", "hrmp-hbpm-opplugin",
                        HRDateTimeUtils.format(dyInDb.getDate("bsed"), "yyyy-MM-dd")));
            } else {
                // A standard position blocks the number whatever its status. Otherwise only an
                // effecting record blocks it, and records in any other status add no error.
                if (dyInDb.getBoolean("isstandardpos")) {
                    addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("相同的标准岗位编码存在，请修改。",
                            "NumberUniqueValidator_1", "hrmp-hbpm-opplugin"));
                } else if (HisModelDataStatusEnum.EFFECTING.getStatus().equals(dyInDb.getString("datastatus"))) {
                    addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("相同的岗位编码存在，请修改。",
                            "NumberUniqueValidator_2", "hrmp-hbpm-opplugin"));
                }
            }
        }
    }
}
