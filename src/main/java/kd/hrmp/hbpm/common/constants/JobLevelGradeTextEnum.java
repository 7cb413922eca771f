/*
 * The job grade and job level ranges a template can lock, with the position properties that hold
 * each range's low and high bound.
 */
package kd.hrmp.hbpm.common.constants;

public enum JobLevelGradeTextEnum {
    GRADE("lowjobgrade", "highjobgrade"),
    LEVEL("lowjoblevel", "highjoblevel");

    private final String lowSign;
    private final String highSign;

    JobLevelGradeTextEnum(String lowSign, String highSign) {
        this.lowSign = lowSign;
        this.highSign = highSign;
    }

    /**
     * The property key of the range's low bound.
     */
    public String getLowSign() {
        return lowSign;
    }

    /**
     * The property key of the range's high bound.
     */
    public String getHighSign() {
        return highSign;
    }
}
