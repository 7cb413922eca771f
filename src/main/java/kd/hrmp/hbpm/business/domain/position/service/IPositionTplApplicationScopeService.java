package kd.hrmp.hbpm.business.domain.position.service;

public interface IPositionTplApplicationScopeService {

    boolean contansApplicationScope(Long tplId, long adminorgId, String structlongnumber);
}
