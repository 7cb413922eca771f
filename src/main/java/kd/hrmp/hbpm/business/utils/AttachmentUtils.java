package kd.hrmp.hbpm.business.utils;

import kd.bos.dataentity.OperateOption;

public class AttachmentUtils {

    public static void saveHisLineAttachmentsForOp(String versionId, String boid, OperateOption operateOption, String entityNumber) {
        throw new UnsupportedOperationException("skeleton");
    }
}
