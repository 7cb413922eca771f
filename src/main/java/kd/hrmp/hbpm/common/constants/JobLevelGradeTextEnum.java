package kd.hrmp.hbpm.common.constants;

public enum JobLevelGradeTextEnum {
    GRADE, LEVEL;

    public String getLowSign() {
        throw new UnsupportedOperationException("skeleton");
    }

    public String getHighSign() {
        throw new UnsupportedOperationException("skeleton");
    }
}
