package kd.hrmp.hbpm.business.domain.position.service.impl;

import java.util.Map;
import java.util.function.Predicate;

public class PositionTplValidateServiceImpl {

    public Predicate<Map<String, Object>> openDialogOrPositionBill(long adminorgId) {
        throw new UnsupportedOperationException("skeleton");
    }
}
