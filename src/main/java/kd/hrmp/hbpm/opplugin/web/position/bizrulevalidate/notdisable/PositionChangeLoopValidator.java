/*
 * Reuses the base loop validator, matching records by boid and including system and team-up
 * relations.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

/**
 * 岗位异动校验，校验汇报关系环
 */
public class PositionChangeLoopValidator extends PositionHisLoopBaseValidator {


    public PositionChangeLoopValidator() {
        this.checkSysRel = true;
        this.keyName = "boid";
        this.checkTeamUpRel = true;
    }
}
