package kd.hrmp.hbpm.business.domain.position.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.position.models.ChangeDetailEntity;
import kd.hrmp.hbpm.business.domain.position.service.IReviseLogService;

public class ReviseLogServiceImpl implements IReviseLogService {

    @Override
    public DynamicObject saveReviseLog(ChangeDetailEntity changeDetailEntity) {
        throw new UnsupportedOperationException("skeleton");
    }
}
