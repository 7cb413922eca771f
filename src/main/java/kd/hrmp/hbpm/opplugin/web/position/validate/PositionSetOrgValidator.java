/*
 * Copies the org of each position's adminorg onto the position's own org field. Positions without
 * an adminorg keep their current org.
 */
package kd.hrmp.hbpm.opplugin.web.position.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 根据行政组织设置岗位所属组织
 */
public class PositionSetOrgValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject posDy = dataEntity.getDataEntity();
            DynamicObject adminOrg = posDy.getDynamicObject("adminorg");
            if (adminOrg != null) {
                posDy.set("org", adminOrg.get("org"));
            }
        }
    }

    /**
     * 校验器执行顺序
     *
     * @return seq
     */
    @Override
    public int getSeq() {
        // This is the sequence value for the validator; -99 places it ahead of validators with
        // larger values, so they read the copied org.
        return -99;
    }


}
