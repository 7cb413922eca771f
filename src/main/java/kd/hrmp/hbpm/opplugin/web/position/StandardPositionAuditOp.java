package kd.hrmp.hbpm.opplugin.web.position;

/**
 * 标准岗位审批操作
 *
 */
public final class StandardPositionAuditOp extends StandardPositionMsgHandleOp {
}
