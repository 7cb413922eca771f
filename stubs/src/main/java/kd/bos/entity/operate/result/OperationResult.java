/*
 * Stand-in for the host platform: the outcome of an operation.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<IOperateInfo> infos = new ArrayList<>();
    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return infos;
    }
}
