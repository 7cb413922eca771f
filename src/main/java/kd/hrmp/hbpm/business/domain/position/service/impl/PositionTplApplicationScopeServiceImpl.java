package kd.hrmp.hbpm.business.domain.position.service.impl;

import kd.hrmp.hbpm.business.domain.position.service.IPositionTplApplicationScopeService;

public class PositionTplApplicationScopeServiceImpl implements IPositionTplApplicationScopeService {

    @Override
    public boolean contansApplicationScope(Long tplId, long adminorgId, String structlongnumber) {
        throw new UnsupportedOperationException("skeleton");
    }
}
