/*
 * Rejects positions whose parent is the position itself, or whose parent chain loops back through
 * positions already seen earlier in the same batch. It then runs the inherited loop checks.
 * dataMap records position number to parent number for each entity that passed, so each chain walk
 * follows only entities processed before the current one.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 校验保存岗位的上级岗位、防成环
 */
public class PositionNewAddLoopValidator extends PositionHisLoopBaseValidator {
    /**
     * These base-class flags take effect when super.validate runs at the end of validate.
     */
    public PositionNewAddLoopValidator() {
        this.checkSysRel = true;
        this.onlyCheckMemory = true;
    }

    @Override
    public void validate() {
        // 校验岗位上级、判断是否有环
        Map<String, String> dataMap = new HashMap<>(getDataEntities().length);
        for (ExtendedDataEntity data : getDataEntities()) {
            DynamicObject pos = data.getDataEntity();
            String positionNumber = pos.getString("number");
            String parentNumber = pos.getString("parent.number");
            // Entities with no parent number are skipped and never recorded, so they end any later
            // chain walk.
            if (StringUtils.isEmpty(parentNumber)) {
                continue;
            }
            if (StringUtils.isNotEmpty(positionNumber) && positionNumber.equals(parentNumber)) {
                addFatalErrorMessage(data,
                    ResManager.loadKDString("上级岗位不能选当前岗位“%1$s(%2$s)”。", "PositionHisLoopValidator_0",
                        "hrmp-hbpm-opplugin", new Object[] {data.getDataEntity().getString("name"), data.getDataEntity().getString("number")}));
            } else {
                // Example: A with parent B is recorded as A→B; then B with parent A walks from A,
                // finds the parent B, which equals B itself, and reports a loop.
                if (checkloop(positionNumber, parentNumber, dataMap)) {
                    addFatalErrorMessage(data,
                            ResManager.loadKDString("“%s”行政汇报关系成环，请修改上级岗位信息。", "PositionHisLoopValidator_1",
                                    "hrmp-hbpm-opplugin", new Object[]{pos.getString("number")}));
                }
            }
        }
        // Runs after the in-batch checks for every entity, whether or not an error was already
        // added.
        super.validate();
    }

    /**
     * 防成环校验。
     *
     * @param positionNumber  岗位number
     * @param parentNumber    岗位上级number
     * @param dataMap         已校验的岗位数据
     *
     * @return true：有环 false:没环
     */
    private boolean checkloop(String positionNumber, String parentNumber, Map<String, String> dataMap) {
        if (parentNumber == positionNumber) {
            return true;
        }
        String oldParentNumber = parentNumber;
        Set<String> dealedSet = new HashSet<>(getDataEntities().length);
        dealedSet.add(positionNumber);
        while (dataMap.containsKey(parentNumber)) {
            String tempParent = dataMap.get(parentNumber);
            if (null == tempParent) {
                continue;
            }
            if (tempParent.equals(positionNumber)) {
                return true;
            }
            //兼容之前的数据存在环的可能。
            if (dealedSet.contains(tempParent)) {
                return true;
            }
            dealedSet.add(tempParent);
            parentNumber = tempParent;
        }
        // Only a position with no loop is recorded, using its direct parent, since parentNumber
        // has been moved up the chain.
        dataMap.put(positionNumber, oldParentNumber);
        return false;
    }
}
