package kd.hrmp.hbpm.business.domain.position.service.impl;

import java.util.List;

import kd.hrmp.hbpm.business.domain.position.models.EventMsgBo;
import kd.hrmp.hbpm.business.domain.position.service.IChangeMsgService;

public class ChangeMsgServiceImpl implements IChangeMsgService {

    public void handleChangeMsg(List<EventMsgBo> eventMsgBos) {
        throw new UnsupportedOperationException("skeleton");
    }

    @Override
    public void sendMsg() {
        throw new UnsupportedOperationException("skeleton");
    }
}
