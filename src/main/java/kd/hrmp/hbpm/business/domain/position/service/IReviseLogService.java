/*
 * Records the change log of a position correction.
 */
package kd.hrmp.hbpm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.position.models.ChangeDetailEntity;

public interface IReviseLogService {

    DynamicObject saveReviseLog(ChangeDetailEntity changeDetailEntity);
}
