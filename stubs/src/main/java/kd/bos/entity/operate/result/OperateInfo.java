/*
 * Stand-in for the host platform: one message of an operation's result.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateInfo implements IOperateInfo {

    private final String message;
    private final ErrorLevel level;
    private final int rowIndex;

    public OperateInfo(String message, ErrorLevel level, int rowIndex) {
        this.message = message;
        this.level = level;
        this.rowIndex = rowIndex;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public ErrorLevel getLevel() {
        return level;
    }

    @Override
    public int getRowIndex() {
        return rowIndex;
    }

    @Override
    public String toString() {
        return "row " + rowIndex + " [" + level + "] " + message;
    }
}
