/*
 * Attachments of versioned records (bos_attachment rows: entity, pkid = the record's id as text,
 * name). When an operation makes a new version out of an older one, the older version's
 * attachments are copied to the new version and to the business object itself.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class AttachmentUtils {

    private static final String ATTACHMENT = "bos_attachment";

    private AttachmentUtils() {
    }

    /**
     * Copies the attachments of the version the new version was made from (its sourcevid, read
     * from the stored new version) to the new version, and to the business object when boid is not
     * empty. A record that already has an attachment of the same name keeps it and gets no copy.
     *
     * @param versionId    the id of the stored new version
     * @param boid         the business object's id; empty when the new version is not the one the
     *                     business object shows
     * @param operateOption the option of the operation that made the version (not read here)
     * @param entityNumber the entity of the versioned records
     */
    public static void saveHisLineAttachmentsForOp(String versionId, String boid, OperateOption operateOption, String entityNumber) {
        if (HRStringUtils.isEmpty(versionId)) {
            return;
        }
        DynamicObject[] versions = BusinessDataServiceHelper.load(entityNumber, "id,sourcevid",
                new QFilter("id", "=", Long.parseLong(versionId)).toArray());
        long sourceVid = versions.length == 0 ? 0L : versions[0].getLong("sourcevid");
        if (sourceVid == 0L) {
            return;
        }
        DynamicObject[] sourceAttachments = queryAttachments(entityNumber, String.valueOf(sourceVid));
        if (sourceAttachments.length == 0) {
            return;
        }
        List<DynamicObject> copies = new ArrayList<>();
        copies.addAll(copyTo(sourceAttachments, entityNumber, versionId));
        if (HRStringUtils.isNotEmpty(boid)) {
            copies.addAll(copyTo(sourceAttachments, entityNumber, boid));
        }
        SaveServiceHelper.save(copies.toArray(new DynamicObject[0]));
    }

    private static List<DynamicObject> copyTo(DynamicObject[] sourceAttachments, String entityNumber, String pkId) {
        Set<String> existingNames = Arrays.stream(queryAttachments(entityNumber, pkId))
                .map(attachment -> attachment.getString("name")).collect(Collectors.toSet());
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject source : sourceAttachments) {
            if (existingNames.add(source.getString("name"))) {
                DynamicObject copy = source.copy();
                copy.set("id", 0L);
                copy.set("pkid", pkId);
                copies.add(copy);
            }
        }
        return copies;
    }

    private static DynamicObject[] queryAttachments(String entityNumber, String pkId) {
        // Whole rows: a copy carries every field of its source.
        return BusinessDataServiceHelper.load(ATTACHMENT, "",
                new QFilter("entity", "=", entityNumber).and("pkid", "=", pkId).toArray());
    }
}
