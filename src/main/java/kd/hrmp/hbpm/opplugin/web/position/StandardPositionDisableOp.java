/*
 * Runs the inherited standard-position message handling but registers none of the common
 * validators.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import kd.bos.entity.plugin.AddValidatorsEventArgs;

public final class StandardPositionDisableOp extends StandardPositionMsgHandleOp{

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        //不需要走通用校验器
    }
}
