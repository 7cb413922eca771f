/*
 * Stand-in for the host platform: a request to check a position against the platform's positions.
 */
package kd.hr.hbp.common.ext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class BosPositionValidateReq {

    private long positionId;
    private DynamicObject position;
    private long positionOrgId;
    private String positionNumber;
    private ILocaleString positionName;

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public DynamicObject getPosition() {
        return position;
    }

    public void setPosition(DynamicObject position) {
        this.position = position;
    }

    public long getPositionOrgId() {
        return positionOrgId;
    }

    public void setPositionOrgId(long positionOrgId) {
        this.positionOrgId = positionOrgId;
    }

    public String getPositionNumber() {
        return positionNumber;
    }

    public void setPositionNumber(String positionNumber) {
        this.positionNumber = positionNumber;
    }

    public ILocaleString getPositionName() {
        return positionName;
    }

    public void setPositionName(ILocaleString positionName) {
        this.positionName = positionName;
    }
}
