/*
 * Sends the change messages that have been recorded for positions and standard positions.
 */
package kd.hrmp.hbpm.business.domain.position.service;

public interface IChangeMsgService {

    void sendMsg();
}
