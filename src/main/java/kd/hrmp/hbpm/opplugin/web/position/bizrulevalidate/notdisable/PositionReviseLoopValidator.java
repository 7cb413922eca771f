/*
 * Runs the base loop validation with only the checkSysRel flag switched on.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

public class PositionReviseLoopValidator extends PositionHisLoopBaseValidator {
    public PositionReviseLoopValidator() {
        this.checkSysRel = true;
    }
}
