/*
 * Runs the base loop validation with only the checkTeamUpRel flag switched on.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

public class PositionRelationChangeLoopValidator extends PositionHisLoopBaseValidator {
    public PositionRelationChangeLoopValidator() {
        this.checkTeamUpRel = true;
    }
}
