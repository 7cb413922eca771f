/*
 * Answers whether an admin org lies within a position template's application scope.
 */
package kd.hrmp.hbpm.business.domain.position.service;

public interface IPositionTplApplicationScopeService {

    boolean contansApplicationScope(Long tplId, long adminorgId, String structlongnumber);
}
