/*
 * Stand-in for the host platform: the base of the HR base-data operation plug-ins. The host's own
 * common validators are not part of the stand-in.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
