/*
 * Checks each position's upward reporting entries and its effective date, turning every non-empty
 * message from PositionValidatorServiceHelper into a fatal error on that entity. validate visits
 * the entities in order and, for each one, runs the entry checks first and then the
 * first-effective-date check. Every rule lives in the helper; this class only reads the fields,
 * calls the helper and records the results. The report-type id list is created fresh for each
 * position and passed to every entry's uniqueness check, so anything it accumulates covers only
 * that position's own entries.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionValidatorServiceHelper;

/**
 * 业务规则:岗位汇报关系及生效日期校验
 */
public class PositionHrRelationFieldValidator extends AbstractHRBizRuleBaseValidator {
    /**
     * Created once per validator instance and reused for every entity and entry.
     */
    private PositionValidatorServiceHelper positionValidatorServiceHelper = new PositionValidatorServiceHelper();

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("number");
        fields.add("name");
		fields.add("bsed");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] params = getDataEntities();
        for (ExtendedDataEntity data : params) {
            DynamicObject position = data.getDataEntity();
            validateEntryEntity(position, data);
            validateRelBsed(position, data);
        }
    }
    private void validateEntryEntity(DynamicObject position, ExtendedDataEntity data) {
        DynamicObjectCollection entryEntity = position.getDynamicObjectCollection("entryentity");
		// Read once per position and compared with each entry's target position; a null date is
		// passed to the helper unchanged.
		Date bsed = position.getDate("bsed");
        // A null or empty entry collection skips all entry checks, so a position with no reporting
        // lines raises no error here.
        if (entryEntity != null && entryEntity.size() > 0) {
            //向上汇报关系-汇报类型 唯一性
            List<Long> reportTypeIds = Lists.newArrayListWithExpectedSize(8);
            for (DynamicObject entity : entryEntity) {
                DynamicObject reportType = entity.getDynamicObject("reporttype");
                DynamicObject targetPos = entity.getDynamicObject("targetpos");
                // The three checks below are independent, so one entry can add a missing-type, a
                // missing-target and a duplicate-type error together.
                String reportTypeMessage = positionValidatorServiceHelper.validateMustForReportType(reportType);
                if (StringUtils.isNotEmpty(reportTypeMessage)) {
                    addFatalErrorMessage(data, reportTypeMessage);
                }
                String targetPosMessage = positionValidatorServiceHelper.validateMustForTargetPos(targetPos);
                if (StringUtils.isNotEmpty(targetPosMessage)) {
                    addFatalErrorMessage(data, targetPosMessage);
                }
                String reportTypeUniqueMessage =
                    positionValidatorServiceHelper.validateReportTypeUnique(reportTypeIds, reportType);
                if (StringUtils.isNotEmpty(reportTypeUniqueMessage)) {
                    addFatalErrorMessage(data, reportTypeUniqueMessage);
                }

                //目标岗位生效日期校验
                if(targetPos!=null) {
                	String targetPosFirstBsedLessBsedMessage = positionValidatorServiceHelper.validateBsedLessTargetPosFirstBsed(bsed, targetPos);
                	if(StringUtils.isNotEmpty(targetPosFirstBsedLessBsedMessage)) {
                		addFatalErrorMessage(data, targetPosFirstBsedLessBsedMessage);
                	}
                }
            }
        }
    }

    private void validateRelBsed(DynamicObject position, ExtendedDataEntity data) {
    	Date bsed = position.getDate("bsed");
        Date firstBsed = position.getDate("firstbsed");
        // With no first effective date there is nothing to compare against, so no error is raised.
        if(firstBsed == null){
            return;
        }
        String msg = positionValidatorServiceHelper.validateFirstBsed(bsed,firstBsed);
        if(StringUtils.isNotEmpty(msg)){
            addFatalErrorMessage(data, msg);
        }
    }
}
