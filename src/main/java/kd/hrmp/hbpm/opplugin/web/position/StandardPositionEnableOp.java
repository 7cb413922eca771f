package kd.hrmp.hbpm.opplugin.web.position;

/**
 * 标准岗位启用操作
 *
 */
public final class StandardPositionEnableOp extends StandardPositionMsgHandleOp {
}
