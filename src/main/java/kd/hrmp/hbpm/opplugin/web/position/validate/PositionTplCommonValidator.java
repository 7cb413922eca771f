/*
 * Checks position templates when they are enabled. For each template, PositionTplUtil checks the
 * name value and then the enable value, and each non-empty message becomes a non-fatal error on
 * that template. Both checks always run, so one template can collect two messages.
 */
package kd.hrmp.hbpm.opplugin.web.position.validate;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbpm.common.util.PositionTplUtil;

/**
 * 启用岗位模板时的校验
 */
public class PositionTplCommonValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        this.doValidate(dataEntities);
    }

    /**
     * 岗位名称和岗位分类存在且可用
     *
     * @param dataEntities 岗位模板
     */
    private void doValidate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // TODO 批量查询优化性能
            String msgCheckName = PositionTplUtil.checkNameValue(data);
            if (!HRStringUtils.isEmpty(msgCheckName)) {
                this.addErrorMessage(dataEntity, msgCheckName);
            }
            String msgCheckEnable = PositionTplUtil.checkEnableValue(data);
            if (!HRStringUtils.isEmpty(msgCheckEnable)) {
                this.addErrorMessage(dataEntity, msgCheckEnable);
            }
        }
    }
}
