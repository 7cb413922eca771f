/*
 * Stand-in for the host platform: the data status of a version in the history model.
 */
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {
    TO_BE_EFFECT("0"),
    EFFECTING("1"),
    EXPIRED("2");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
