package kd.hrmp.hbpm.opplugin.web.position.validate;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class PositionValidatorServiceHelper {

    public String validateParentPositionEnable(DynamicObject parent, String name) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateAdminOrgEnable(DynamicObject adminorg) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateDataEnable(DynamicObject storedVersion) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateBSedLessAssignDate(Date bsed, Date assignDate) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateBSedAndAdminOrgFirstBsed(Date bsed, DynamicObject adminorg) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateEstablishLessParentFirstBsed(Date bsed, DynamicObject parent) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateCountryAndCity(DynamicObject countryregion, DynamicObject city) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateAdminOrgIsChange(DynamicObject position, Map<String, DynamicObject> storedByNumber) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateAdminorgIsvirtual(DynamicObject adminorg) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateAdminorgOtclassify(DynamicObject adminorg) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateOrgHasPerm(DynamicObject org, HasPermOrgResult hasPermOrgResult) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateAdminOrgHasPerm(DynamicObject adminorg, AuthorizedOrgResult authorizedOrgResult) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateOrgNotNull(DynamicObject org) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateDataStatusFuture(DynamicObject position) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateBsedLessEffectingVersionBsed(Date bsed, Date effectingVersionBsed) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateHasFutureVersion(String name, Date futureBsed) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateMustForReportType(DynamicObject reportType) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateMustForTargetPos(DynamicObject targetPos) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateReportTypeUnique(List<Long> reportTypeIds, DynamicObject reportType) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateBsedLessTargetPosFirstBsed(Date bsed, DynamicObject targetPos) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateFirstBsed(Date bsed, Date firstBsed) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateIsCurrentversion(DynamicObject position) {
        throw new UnsupportedOperationException("skeleton");
    }

    public String validateBsledChanged(Date bsled, Date storedBsled) {
        throw new UnsupportedOperationException("skeleton");
    }
}
