/*
 * Stand-in for the host platform: one message of an operation's result.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {

    String getMessage();

    ErrorLevel getLevel();

    /**
     * The index of the data entity in the batch; -1 for a message about the whole operation.
     */
    int getRowIndex();
}
