/*
 * Stand-in for the host platform: the messages of one validation run, shared by its validators.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;

public class ValidateResultCollection {

    private final List<IOperateInfo> infos = new ArrayList<>();
    private final Set<Integer> errorDataIndexs = new TreeSet<>();

    public void add(OperateInfo info) {
        infos.add(info);
        if (info.getLevel() != ErrorLevel.Warning) {
            errorDataIndexs.add(info.getRowIndex());
        }
    }

    /**
     * The batch indexes of the data entities that have an error or fatal error so far.
     */
    public Set<Integer> getErrorDataIndexs() {
        return errorDataIndexs;
    }

    public List<IOperateInfo> getAllInfos() {
        return infos;
    }
}
