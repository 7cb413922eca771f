/*
 * Stand-in for the host platform: the answer to one position check against the platform.
 */
package kd.hr.hbp.common.ext;

public class BosPositionValidateResult {

    private final boolean result;
    private final String message;
    private final long bosPositionId;

    public BosPositionValidateResult(boolean result, String message, long bosPositionId) {
        this.result = result;
        this.message = message;
        this.bosPositionId = bosPositionId;
    }

    public boolean getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The platform position that matches the request; 0 when there is none.
     */
    public long getBosPositionId() {
        return bosPositionId;
    }
}
