/*
 * Checks shared by position templates and template types: the name is filled and unique within
 * its entity, and a template's type exists and is enabled. Each check returns the message to show,
 * or "" when the data passes.
 */
package kd.hrmp.hbpm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionTplUtil {

    private static final String TPL_TYPE_ENTITY = "hbpm_positiontpltype";
    private static final String PROJECT = "hrmp-hbpm-opplugin";

    private PositionTplUtil() {
    }

    /**
     * A message when the name is empty, or when another stored row of the same entity (another id)
     * has the same name; "" otherwise.
     */
    public static String checkNameValue(DynamicObject data) {
        String name = data.getString("name");
        if (HRStringUtils.isEmpty(name) || name.trim().isEmpty()) {
            return ResManager.loadKDString("名称不能为空，请填写“名称”。", "PositionTplUtil_0", PROJECT);
        }
        String entity = data.getDynamicObjectType().getName();
        DynamicObject[] sameNames = BusinessDataServiceHelper.load(entity, "id,name",
                new QFilter("name", "=", name).and("id", "!=", data.getLong("id")).toArray());
        if (sameNames.length > 0) {
            return ResManager.loadKDString("名称“%s”已存在，请修改。", "PositionTplUtil_1", PROJECT, name);
        }
        return "";
    }

    /**
     * When the data refers to a template type (positiontpltype), a message if that type is not
     * stored or not enabled; "" otherwise.
     */
    public static String checkEnableValue(DynamicObject data) {
        if (data.get("positiontpltype") == null) {
            return "";
        }
        long typeId = data.getLong("positiontpltype");
        DynamicObject[] types = BusinessDataServiceHelper.load(TPL_TYPE_ENTITY, "id,name,enable",
                new QFilter("id", "=", typeId).toArray());
        if (types.length == 0) {
            return ResManager.loadKDString("岗位模板分类不存在，请重新选择“岗位模板分类”。", "PositionTplUtil_2", PROJECT);
        }
        if (!"1".equals(types[0].getString("enable"))) {
            return ResManager.loadKDString("岗位模板分类“%s”已禁用，请重新选择“岗位模板分类”。", "PositionTplUtil_3", PROJECT,
                    types[0].getString("name"));
        }
        return "";
    }
}
