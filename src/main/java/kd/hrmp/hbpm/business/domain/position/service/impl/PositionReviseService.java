package kd.hrmp.hbpm.business.domain.position.service.impl;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PositionReviseService {

    public PositionReviseService(boolean includeFutureVersion) {
        throw new UnsupportedOperationException("skeleton");
    }

    public Set<String> getChangeType(DynamicObject revisePosition) {
        throw new UnsupportedOperationException("skeleton");
    }

    public boolean isLatestVersion(DynamicObject version) {
        throw new UnsupportedOperationException("skeleton");
    }
}
