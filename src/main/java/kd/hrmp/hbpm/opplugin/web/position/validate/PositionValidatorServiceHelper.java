/*
 * The single-field rules of the position validators. Every method judges the values it is given
 * and returns the error message, or an empty string when the rule holds. A missing value passes,
 * except in the checks that are about presence. Dates are compared by calendar day and quoted as
 * yyyy-MM-dd.
 */
package kd.hrmp.hbpm.opplugin.web.position.validate;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.utils.PositionUtils;

/**
 * 岗位校验规则
 */
public class PositionValidatorServiceHelper {

    private static final String PROJECT = "hrmp-hbpm-opplugin";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String ENABLED = "1";

    public String validateParentPositionEnable(DynamicObject parent, String name) {
        if (parent == null || !isDisabled(parent)) {
            return "";
        }
        return ResManager.loadKDString("岗位“%1$s”的上级岗位“%2$s”已禁用，请重新选择上级岗位。",
                "PositionValidatorServiceHelper_0", PROJECT, textOf(name), nameOf(parent));
    }

    public String validateAdminOrgEnable(DynamicObject adminorg) {
        if (adminorg == null || !isDisabled(adminorg)) {
            return "";
        }
        return ResManager.loadKDString("行政组织“%s”已禁用，请修改。", "PositionValidatorServiceHelper_1", PROJECT,
                nameOf(adminorg));
    }

    /**
     * The stored version being revised must still be enabled.
     */
    public String validateDataEnable(DynamicObject storedVersion) {
        if (storedVersion == null || !isDisabled(storedVersion)) {
            return "";
        }
        return ResManager.loadKDString("岗位“%s”已禁用，不允许修订。", "PositionValidatorServiceHelper_2", PROJECT,
                nameOf(storedVersion));
    }

    /**
     * The effective date's day may not lie after the given date's day.
     */
    public String validateBSedLessAssignDate(Date bsed, Date assignDate) {
        if (!dayBefore(assignDate, bsed)) {
            return "";
        }
        return ResManager.loadKDString("生效日期不能晚于“%s”，请修改。", "PositionValidatorServiceHelper_3", PROJECT,
                format(assignDate));
    }

    public String validateBSedAndAdminOrgFirstBsed(Date bsed, DynamicObject adminorg) {
        Date firstBsed = adminorg == null ? null : adminorg.getDate("firstbsed");
        if (!dayBefore(bsed, firstBsed)) {
            return "";
        }
        return ResManager.loadKDString("生效日期应晚于或等于行政组织“%1$s”的首次生效日期“%2$s”，请修改。",
                "PositionValidatorServiceHelper_4", PROJECT, nameOf(adminorg), format(firstBsed));
    }

    /**
     * The same rule and message as the direct comparison in BsedLessParentFirstBsedValidator, made
     * against the parent's first effective date.
     */
    public String validateEstablishLessParentFirstBsed(Date bsed, DynamicObject parent) {
        Date firstBsed = parent == null ? null : parent.getDate("firstbsed");
        if (!dayBefore(bsed, firstBsed)) {
            return "";
        }
        return ResManager.loadKDString("生效日期应晚于或等于上级岗位的生效日期“%s”，请修改。",
                "PositionValidatorServiceHelper_12", PROJECT, format(firstBsed));
    }

    /**
     * When both are given, the city must belong to the country or region. A city that names no
     * country or region cannot contradict it.
     */
    public String validateCountryAndCity(DynamicObject countryregion, DynamicObject city) {
        if (countryregion == null || city == null) {
            return "";
        }
        long cityCountryId = city.getLong("countryregion.id");
        if (cityCountryId == 0L || cityCountryId == countryregion.getLong("id")) {
            return "";
        }
        return ResManager.loadKDString("城市“%1$s”不属于国家/地区“%2$s”，请修改。", "PositionValidatorServiceHelper_5",
                PROJECT, nameOf(city), nameOf(countryregion));
    }

    /**
     * The stored position with the same number keeps its administrative organization. A row that
     * carries no administrative organization does not change it.
     */
    public String validateAdminOrgIsChange(DynamicObject position, Map<String, DynamicObject> storedByNumber) {
        if (position == null || storedByNumber == null) {
            return "";
        }
        DynamicObject stored = storedByNumber.get(position.getString("number"));
        long adminOrgId = position.getLong("adminorg.id");
        if (stored == null || adminOrgId == 0L || adminOrgId == stored.getLong("adminorg.id")) {
            return "";
        }
        return ResManager.loadKDString("岗位“%1$s”已存在，不允许修改行政组织，原行政组织为“%2$s”。",
                "PositionValidatorServiceHelper_6", PROJECT, nameOf(stored), nameOf(stored.getDynamicObject("adminorg")));
    }

    public String validateAdminorgIsvirtual(DynamicObject adminorg) {
        if (adminorg == null || !adminorg.getBoolean("isvirtual")) {
            return "";
        }
        return ResManager.loadKDString("行政组织“%s”为虚拟组织，不能创建岗位，请修改。", "PositionValidatorServiceHelper_7",
                PROJECT, nameOf(adminorg));
    }

    /**
     * Only an organization classification that says it does not allow positions refuses; no
     * classification, or no answer, passes.
     */
    public String validateAdminorgOtclassify(DynamicObject adminorg) {
        DynamicObject otclassify = adminorg == null ? null : adminorg.getDynamicObject("otclassify");
        if (otclassify == null || otclassify.get("allowposition") == null || otclassify.getBoolean("allowposition")) {
            return "";
        }
        return ResManager.loadKDString("行政组织“%1$s”的组织分类“%2$s”不允许创建岗位，请修改。",
                "PositionValidatorServiceHelper_8", PROJECT, nameOf(adminorg), nameOf(otclassify));
    }

    public String validateOrgHasPerm(DynamicObject org, HasPermOrgResult hasPermOrgResult) {
        if (org == null || hasPermOrgResult == null || hasPermOrgResult.hasAllOrgPerm()
                || granted(hasPermOrgResult.getHasPermOrgs(), org)) {
            return "";
        }
        return ResManager.loadKDString("无业务组织“%s”的岗位权限，请修改。", "PositionValidatorServiceHelper_9", PROJECT,
                nameOf(org));
    }

    public String validateAdminOrgHasPerm(DynamicObject adminorg, AuthorizedOrgResult authorizedOrgResult) {
        if (adminorg == null || authorizedOrgResult == null || authorizedOrgResult.isHasAllOrgPerm()
                || granted(authorizedOrgResult.getHasPermOrgs(), adminorg)) {
            return "";
        }
        return ResManager.loadKDString("无行政组织“%s”的岗位权限，请修改。", "PositionValidatorServiceHelper_10", PROJECT,
                nameOf(adminorg));
    }

    public String validateOrgNotNull(DynamicObject org) {
        if (org != null && org.getLong("id") != 0L) {
            return "";
        }
        return ResManager.loadKDString("业务组织不能为空，请检查行政组织的业务组织。", "PositionValidatorServiceHelper_11", PROJECT);
    }

    /**
     * Only to-be-effective data may be modified as future data.
     */
    public String validateDataStatusFuture(DynamicObject position) {
        if (position == null
                || HisModelDataStatusEnum.TO_BE_EFFECT.getStatus().equals(position.getString("datastatus"))) {
            return "";
        }
        return ResManager.loadKDString("只有待生效的岗位数据才能修改未来数据。", "PositionValidatorServiceHelper_13", PROJECT);
    }

    /**
     * A future version must start after the day the effecting version started.
     */
    public String validateBsedLessEffectingVersionBsed(Date bsed, Date effectingVersionBsed) {
        if (bsed == null || effectingVersionBsed == null || HRDateTimeUtils.dayBefore(effectingVersionBsed, bsed)) {
            return "";
        }
        return ResManager.loadKDString("生效日期应晚于当前生效版本的生效日期“%s”，请修改。", "PositionValidatorServiceHelper_14",
                PROJECT, format(effectingVersionBsed));
    }

    /**
     * Always the message: the caller asks only when a future version exists.
     */
    public String validateHasFutureVersion(String name, Date futureBsed) {
        return ResManager.loadKDString("岗位“%1$s”已存在生效日期为“%2$s”的未来版本，不能再次变更。",
                "PositionValidatorServiceHelper_15", PROJECT, textOf(name), textOf(format(futureBsed)));
    }

    public String validateMustForReportType(DynamicObject reportType) {
        if (reportType != null && reportType.getLong("id") != 0L) {
            return "";
        }
        return ResManager.loadKDString("请填写汇报关系的“汇报类型”。", "PositionValidatorServiceHelper_16", PROJECT);
    }

    public String validateMustForTargetPos(DynamicObject targetPos) {
        if (targetPos != null && targetPos.getLong("id") != 0L) {
            return "";
        }
        return ResManager.loadKDString("请填写汇报关系的“汇报岗位”。", "PositionValidatorServiceHelper_17", PROJECT);
    }

    /**
     * A report type may appear once per position. reportTypeIds collects the ids seen so far among
     * the position's entries; a new id is added to it.
     */
    public String validateReportTypeUnique(List<Long> reportTypeIds, DynamicObject reportType) {
        if (reportTypeIds == null || reportType == null || reportType.getLong("id") == 0L) {
            return "";
        }
        Long reportTypeId = reportType.getLong("id");
        if (!reportTypeIds.contains(reportTypeId)) {
            reportTypeIds.add(reportTypeId);
            return "";
        }
        return ResManager.loadKDString("汇报类型“%s”重复，同一汇报类型只能添加一次，请修改。", "PositionValidatorServiceHelper_18",
                PROJECT, nameOf(reportType));
    }

    public String validateBsedLessTargetPosFirstBsed(Date bsed, DynamicObject targetPos) {
        Date firstBsed = targetPos == null ? null : targetPos.getDate("firstbsed");
        if (!dayBefore(bsed, firstBsed)) {
            return "";
        }
        return ResManager.loadKDString("生效日期应晚于或等于汇报岗位“%1$s”的首次生效日期“%2$s”，请修改。",
                "PositionValidatorServiceHelper_19", PROJECT, nameOf(targetPos), format(firstBsed));
    }

    public String validateFirstBsed(Date bsed, Date firstBsed) {
        if (!dayBefore(bsed, firstBsed)) {
            return "";
        }
        return ResManager.loadKDString("生效日期不能早于岗位的首次生效日期“%s”，请修改。", "PositionValidatorServiceHelper_20",
                PROJECT, format(firstBsed));
    }

    /**
     * Only the version in force today, whose [bsed, bsled] holds today's day (no bsled: open
     * ended), may be revised by import.
     */
    public String validateIsCurrentversion(DynamicObject position) {
        if (position == null || HisModelDataStatusEnum.EFFECTING.getStatus().equals(PositionUtils.dataStatusOf(position))) {
            return "";
        }
        return ResManager.loadKDString("只能修订当前生效的岗位版本，该版本的生效期间为“%1$s”至“%2$s”。",
                "PositionValidatorServiceHelper_21", PROJECT, textOf(format(position.getDate("bsed"))),
                textOf(format(position.getDate("bsled"))));
    }

    public String validateBsledChanged(Date bsled, Date storedBsled) {
        if (bsled == null || storedBsled == null
                || HRDateTimeUtils.truncateDate(bsled).equals(HRDateTimeUtils.truncateDate(storedBsled))) {
            return "";
        }
        return ResManager.loadKDString("失效日期不允许修改，应为“%s”。", "PositionValidatorServiceHelper_22", PROJECT,
                format(storedBsled));
    }

    /**
     * Disabled when an enable value is present and is not "1"; a reference that carries no enable
     * value is not judged.
     */
    private static boolean isDisabled(DynamicObject data) {
        String enable = data.getString("enable");
        return StringUtils.isNotEmpty(enable) && !ENABLED.equals(enable);
    }

    /**
     * Whether both days are given and the first lies before the second.
     */
    private static boolean dayBefore(Date date, Date limit) {
        return date != null && limit != null && HRDateTimeUtils.dayBefore(date, limit);
    }

    private static boolean granted(List<Long> grantedIds, DynamicObject org) {
        return grantedIds != null && grantedIds.contains(org.getLong("id"));
    }

    private static String nameOf(DynamicObject data) {
        if (data == null) {
            return "";
        }
        String name = data.getString("name");
        return StringUtils.isNotEmpty(name) ? name : textOf(data.getString("number"));
    }

    private static String textOf(String text) {
        return text == null ? "" : text;
    }

    private static String format(Date date) {
        return HRDateTimeUtils.format(date, DATE_PATTERN);
    }
}
