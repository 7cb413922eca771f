package kd.hrmp.hbpm.business.domain.position.service;

public interface IChangeMsgService {

    void sendMsg();
}
