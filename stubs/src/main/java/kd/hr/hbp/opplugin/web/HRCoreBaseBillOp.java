/*
 * Stand-in for the host platform: the base of the HR core bill operation plug-ins.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class HRCoreBaseBillOp extends AbstractOperationServicePlugIn {
}
