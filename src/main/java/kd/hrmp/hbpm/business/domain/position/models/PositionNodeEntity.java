package kd.hrmp.hbpm.business.domain.position.models;

import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public class PositionNodeEntity {

    public PositionNodeEntity(Long positionId, long parentId, ExtendedDataEntity extendedDataEntity) {
        throw new UnsupportedOperationException("skeleton");
    }

    public Long getParentId() {
        throw new UnsupportedOperationException("skeleton");
    }

    public List<PositionNodeEntity> getSubNodeList() {
        throw new UnsupportedOperationException("skeleton");
    }

    public void setErrorByParent(Set<Long> visited) {
        throw new UnsupportedOperationException("skeleton");
    }

    public boolean isErrorFlag() {
        throw new UnsupportedOperationException("skeleton");
    }

    public ExtendedDataEntity getExtendedDataEntity() {
        throw new UnsupportedOperationException("skeleton");
    }
}
