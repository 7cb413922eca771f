/*
 * A position of one batch as a node of its reporting tree: its parent's id, the nodes below it and
 * an error flag. When a node has an error, setErrorByParent flags every node below it, so the
 * error spreads down the tree.
 */
package kd.hrmp.hbpm.business.domain.position.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public class PositionNodeEntity {

    private final Long positionId;
    private final Long parentId;
    private final ExtendedDataEntity extendedDataEntity;
    private final List<PositionNodeEntity> subNodeList = new ArrayList<>();
    private boolean errorFlag;

    public PositionNodeEntity(Long positionId, long parentId, ExtendedDataEntity extendedDataEntity) {
        this.positionId = positionId;
        this.parentId = parentId;
        this.extendedDataEntity = extendedDataEntity;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * The nodes directly below this one; callers add to it while building the tree.
     */
    public List<PositionNodeEntity> getSubNodeList() {
        return subNodeList;
    }

    /**
     * This node's chain has an error: flags every node below it, recursively. Each node is entered
     * once per shared visited set, which also ends a walk that runs into a loop. The node itself is
     * flagged only when it lies below itself through such a loop.
     */
    public void setErrorByParent(Set<Long> visited) {
        for (PositionNodeEntity subNode : subNodeList) {
            if (visited.add(subNode.positionId)) {
                subNode.errorFlag = true;
                subNode.setErrorByParent(visited);
            }
        }
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public ExtendedDataEntity getExtendedDataEntity() {
        return extendedDataEntity;
    }
}
