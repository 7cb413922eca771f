/*
 * Sets checkSysRel to true on the base history-loop validator and changes nothing else.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

public class PositionFutureLoopValidator extends PositionHisLoopBaseValidator{

    public PositionFutureLoopValidator() {
        super.checkSysRel = true;
    }
}
