package kd.hrmp.hbpm.opplugin.web.position;

import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class StandardPositionMsgHandleOp extends HRDataBaseOp {
}
