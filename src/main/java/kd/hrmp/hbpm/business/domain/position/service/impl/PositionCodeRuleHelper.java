package kd.hrmp.hbpm.business.domain.position.service.impl;

import kd.bos.dataentity.entity.DynamicObject;

public class PositionCodeRuleHelper {

    public static void recycleNumber(DynamicObject[] dataEntities) {
        throw new UnsupportedOperationException("skeleton");
    }
}
