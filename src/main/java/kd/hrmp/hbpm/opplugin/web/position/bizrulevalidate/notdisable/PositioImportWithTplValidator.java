/*
 * Checks imported positions against each admin org's position-template settings and, where a
 * template is used, fills or checks the fields that template locks. validate() loads the org
 * parameters, all template field definitions and the referenced templates in bulk, then walks the
 * rows. It rejects rows whose template does not match the settings and rows whose template scope
 * excludes the org. It then works out which template fields the org may not edit and passes them
 * to setPtlValueToPos for new positions or updateScenePtlValueToPos for existing ones. Add or edit
 * is decided once, from the first row, for the whole batch.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidatePriority;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hrmp.hbpm.business.domain.position.service.IPositionTplApplicationScopeService;
import kd.hrmp.hbpm.business.domain.position.service.impl.PositionTplApplicationScopeServiceImpl;
import kd.hrmp.hbpm.business.domain.position.service.impl.PositionTplValidateServiceImpl;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionTplFieldRepository;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionTplRepository;
import kd.hrmp.hbpm.business.utils.DynamicConvertUtils;
import kd.hrmp.hbpm.business.utils.PositionTplFieldUtils;
import kd.hrmp.hbpm.business.utils.SystemParamHelper;
import kd.hrmp.hbpm.common.constants.JobLevelGradeTextEnum;

/**
 * 导入根据设置判断校验效验器
 */
public class PositioImportWithTplValidator extends AbstractValidator {

    /**
     * Supplies the predicate that decides, from an org's parameters, whether positions there must
     * be created from a template.
     */
    private PositionTplValidateServiceImpl positionValidateService = new PositionTplValidateServiceImpl();

    /**
     * Answers whether an org lies within a template's application scope.
     */
    private IPositionTplApplicationScopeService tplService = new PositionTplApplicationScopeServiceImpl();

    @Override
    public Set<String> preparePropertys() {
        // Adds the business id, template, admin org and its org id, and the job level and grade
        // bounds, so the data entities carry them when validate reads them.
        Set<String> fields = super.preparePropertys();
        fields.add("boid");
        fields.add("positiontpl");
        fields.add("adminorg.org.id");
        fields.add("adminorg");
        fields.add("lowjoblevel");
        fields.add("highjoblevel");
        fields.add("lowjobgrade");
        fields.add("highjobgrade");
        return fields;
    }

    @Override
    public void setValidatePriority(ValidatePriority validatePriority) {
        // Ignores the requested priority and always registers at First.
        super.setValidatePriority(ValidatePriority.First);
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataArr = getDataEntities();
        // 判断添加还是编辑
        // 取第一个数据判断
        long firstDataBoId = dataArr[0].getDataEntity().getLong("boid");
        // A boid with no stored position means add. The result applies to every row; on the edit
        // path, a later row with no stored position takes every locked value from the template.
        boolean addNew = !PositionQueryRepository.getInstance().existPosDataById(firstDataBoId);
        // 提取导入数据中的模板id
        List<Long> tplIds = Arrays.stream(dataArr)
                .filter(data -> null != data.getDataEntity().getDynamicObject("positiontpl"))
                .map(data -> data.getDataEntity().getLong("positiontpl.id"))
                .collect(Collectors.toList());
        // One org id per row, gathered so the parameters for all rows come from a single batch
        // call.
        List<Long> orgIdList = Arrays.stream(dataArr)
                .map(data -> data.getDataEntity().getLong("adminorg.org.id"))
                .collect(Collectors.toList());
        // 对应行政组织的参数
        Map<String,Map<String,Object>> batchParameter = SystemParamHelper.getBatchParameter(orgIdList);
        //取出待校验字段
        DynamicObject[] fields = PositionTplFieldRepository.getInstance().queryAll();
        // Field definitions keyed by id let buildCanEditFieldsByParamString resolve the
        // editable-field parameter. The number list is the full set of template-controlled
        // property keys.
        Map<Long, DynamicObject> idToFieldMap = Maps.newHashMapWithExpectedSize(fields.length);
        List<String> tplFieldnumberList = Lists.newArrayListWithExpectedSize(fields.length);
        for (DynamicObject field : fields) {
            idToFieldMap.put(field.getLong("id"), field);
            tplFieldnumberList.add(field.getString("number"));
        }

        Map<Long, DynamicObject> boidToDbDataMap = null;
        DataEntityPropertyCollection properties = null;
        // Edit only: loads the stored values of every template-controlled field for each row's
        // boid. It also adds the stored positions' template ids so their templates land in tplMap
        // too. toMap throws IllegalStateException if two stored records share a boid.
        if (!addNew) {
            IDataEntityType dataEntityType = dataArr[0].getDataEntity().getDataEntityType();
            properties = dataEntityType.getProperties();
            // 查询base信息，查询出需要比较的字段的原始值
            List<Long> idList = Arrays.stream(dataArr).map(dyn ->
                    dyn.getDataEntity().getLong("boid")).collect(Collectors.toList());
            DynamicObject[] dbData = PositionQueryRepository.getInstance().queryFieldsByIdList(String.join(",", tplFieldnumberList), idList);
            boidToDbDataMap = Arrays.stream(dbData).collect(Collectors.toMap(dyn -> dyn.getLong("boid"), dyn -> dyn));
            tplIds.addAll(Arrays.stream(dbData).map(dyn -> dyn.getLong("positiontpl.id")).collect(Collectors.toList()));
        }

        DynamicObject[] tpls = PositionTplRepository.getInstance().queryByIds(tplIds);
        Map<Long, DynamicObject> tplMap = Arrays.stream(tpls).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
        for (ExtendedDataEntity data : dataArr) {
            DynamicObject pos = data.getDataEntity();
            DynamicObject adminorg = pos.getDynamicObject("adminorg");
            if (adminorg == null)
                continue;

            long orgId = adminorg.getLong("org.id");
            if (orgId == 0)
                continue;

            // Parameters are keyed by the org id as a string. An org missing from the batch result
            // acts as having no settings, so openpositiontpl falls back to false.
            Map<String,Object> parameter = batchParameter.getOrDefault(String.valueOf(orgId), Maps.newHashMap());
            // 当前导入的行政组织是否启用岗位模板
            boolean openpositiontpl = (Boolean) parameter.getOrDefault("openpositiontpl", false);
            DynamicObject positiontpl = pos.getDynamicObject("positiontpl");
            // Of the four combinations, only templates on with a template filled goes on to the
            // field checks. Off with a template filled is an error, off and empty needs nothing,
            // and on but empty is an error only when the org requires a template.
            if (!openpositiontpl && positiontpl != null) {
                String msg = ResManager.loadKDString("检测到对应行政组织下的岗位无需通过模板创建，请清空岗位模板数据。", "PositioImportWithTplValidator_0", "hrmp-hbpm-opplugin");
                addFatalErrorMessage(data, msg);
                continue;
            } else if (!openpositiontpl && positiontpl == null) {
                continue;
            } else if (openpositiontpl && positiontpl == null ) {
                boolean mustUseTpl = positionValidateService.openDialogOrPositionBill(adminorg.getLong("id")).test(parameter);
                if (mustUseTpl) {
                    String msg = ResManager.loadKDString("检测到对应行政组织下的岗位需通过模板创建，请填写岗位模板。", "PositioImportWithTplValidator_1", "hrmp-hbpm-opplugin");
                    addFatalErrorMessage(data, msg);
                }
                continue;
            }
            // 无需通过模板创建且参数值为2时，不允许填写岗位模板
            String radiogroupfield = (String) parameter.getOrDefault("radiogroupfield", "");
            // Even with templates switched on, a filled template is rejected when the org does not
            // require one and its radiogroupfield parameter is "2".
            boolean mustUseTpl = positionValidateService.openDialogOrPositionBill(adminorg.getLong("id")).test(parameter);
            if (!mustUseTpl && "2".equals(radiogroupfield) && positiontpl != null) {
                String msg = ResManager.loadKDString("检测到对应行政组织下的岗位无需通过模板创建，请清空岗位模板数据。", "PositioImportWithTplValidator_2", "hrmp-hbpm-opplugin");
                addFatalErrorMessage(data, msg);
                continue;
            }
            // 对应行政组织的 岗位模板可编辑字段范围
            String modifyFieldRange = (String)parameter.getOrDefault("modifyfieldrange", "");

            // The modifyfieldrange parameter names the template fields users may edit; every other
            // template field is locked to the template's value.
            Set<String> canEditFieldList = PositionTplFieldUtils.buildCanEditFieldsByParamString(modifyFieldRange, idToFieldMap);

            // 获取对应模板，判断是否在适用范围内
            Long tplId = positiontpl.getLong("id");
            DynamicObject tpl = tplMap.get(tplId);
            // Scope is checked from the template id, the admin org's id and its structlongnumber.
            // The row is rejected before any value is filled.
            boolean isInScope = tplService.contansApplicationScope(tplId, adminorg.getLong("id"), adminorg.getString("structlongnumber"));
            if(!isInScope) {
                String msg = ResManager.loadKDString("检测到对应行政组织不在填写的岗位模板适用范围内，请检查行政组织与岗位模板的值是否正确。", "PositioImportWithTplValidator_3", "hrmp-hbpm-opplugin");
                addFatalErrorMessage(data, msg);
                continue;
            }

            // Example: template fields [a, b, jobgraderange] with b editable leave [a,
            // jobgraderange]. Because the grade range is locked, the low and high grade keys from
            // JobLevelGradeTextEnum are appended, giving four keys to fill. The level range works
            // the same way.
            List<String> fillPropKeyList = new ArrayList<>(tplFieldnumberList);
            fillPropKeyList.removeAll(canEditFieldList);
            if (fillPropKeyList.contains("jobgraderange")) {
                fillPropKeyList.add(JobLevelGradeTextEnum.GRADE.getLowSign());
                fillPropKeyList.add(JobLevelGradeTextEnum.GRADE.getHighSign());
            }
            if (fillPropKeyList.contains("joblevelrange")) {
                fillPropKeyList.add(JobLevelGradeTextEnum.LEVEL.getLowSign());
                fillPropKeyList.add(JobLevelGradeTextEnum.LEVEL.getHighSign());
            }


            // 新增需要创建时填充不能编辑的字段值
            if (addNew) {
                // For new positions every locked field is overwritten with the template value,
                // whatever the import file held.
                for (String field : fillPropKeyList) {
                    setPtlValueToPos(pos, tpl, field);
                }
            } else {
                // Existing positions keep or replace values only after comparison with the stored
                // record.
                updateScenePtlValueToPos(data, boidToDbDataMap, tplMap, fillPropKeyList, properties);
            }
        }
    }

    /**
     * For an existing position, decides for each locked field whether to take the template value
     * or report a conflict. It compares the imported value with both the stored value and the
     * template. Example: stored X, template T. An imported T is kept, an imported X is replaced by
     * T, and an imported Y is a conflict. All conflicts of a row end up in one fatal error, not
     * one per field.
     */
    private void updateScenePtlValueToPos(ExtendedDataEntity data, Map<Long, DynamicObject> boidToDbDataMap, Map<Long, DynamicObject> tplMap, List<String> fillPropKeyList, DataEntityPropertyCollection properties) {
        DynamicObject pos = data.getDataEntity();
        DynamicObject positiontpl = pos.getDynamicObject("positiontpl");
        long boid = pos.getLong("boid");
        Long tplId = positiontpl.getLong("id");
        DynamicObject tpl = tplMap.get(tplId);
        DynamicObject dbPos = boidToDbDataMap.get(boid);
        Set<String> fieldStrSet = new HashSet<>();
        for (String field : fillPropKeyList) {
            // Keys the position entity type does not define are skipped, since no property is
            // available to compare them or to name them.
            if(!properties.containsKey(field)) {
                continue;
            }

            IDataEntityProperty iDataEntityProperty = properties.get(field);
            // A row with no stored record, or an empty stored value, has nothing to preserve, so
            // the template value is written without any comparison.
            if (dbPos == null || ObjectUtils.isEmpty(dbPos.get(field))) {
                // 原数据为空时刷入模板值
                setPtlValueToPos(pos, tpl, field);
                continue;
            }
            // 比较导入值与原数据、模板值是否一致
            DynamicConvertUtils.CompareResult dbcompareResult = DynamicConvertUtils.getCompareResult(iDataEntityProperty, pos, dbPos);
            DynamicConvertUtils.CompareResult compareResult = DynamicConvertUtils.getCompareResult(iDataEntityProperty, pos, tpl);
            // The template comparison comes first, so an imported value equal to the template is
            // accepted even when it differs from the stored one.
            if (compareResult.isSame()) {
                continue;
            }
            if (dbcompareResult.isSame()) {
                // 导入值与原数据一致时刷入模板值
                setPtlValueToPos(pos, tpl, field);
                continue;
            }
            // 导入值与模板值、原数据均不一致时不刷入模板值，添加校验信息
            if (JobLevelGradeTextEnum.GRADE.getLowSign().equals(field) || JobLevelGradeTextEnum.GRADE.getHighSign().equals(field)) {
                fieldStrSet.add(properties.get("jobgraderange").getDisplayName().getLocaleValue());
            } else if (JobLevelGradeTextEnum.LEVEL.getLowSign().equals(field) || JobLevelGradeTextEnum.LEVEL.getHighSign().equals(field)) {
                fieldStrSet.add(properties.get("joblevelrange").getDisplayName().getLocaleValue());
            } else {
                fieldStrSet.add(properties.get(field).getDisplayName().getLocaleValue());
            }
        }

        if(!fieldStrSet.isEmpty()) {
            // The conflicting names are joined with "、" and placed, together with the template's
            // localized name, into a single message.
            String fieldNames = fieldStrSet.stream().collect(Collectors.joining("、"));
            addFatalErrorMessage(data, ResManager.loadKDString(
                    "岗位模板“%s”的“%s” 为已定义的不可修改的字段，需和岗位模板保持一致。导入时无需填写，系统将自动按照岗位模板值导入", "PositioImportWithTplValidator_4", "hrmp-hbpm-opplugin", tpl.getLocaleString("name").getLocaleValue(), fieldNames));
        }

    }


    private void setPtlValueToPos(DynamicObject pos, DynamicObject tpl, String field) {
        // Copies only when both the template and the position define the property; otherwise the
        // imported value stays.
        if (tpl.containsProperty(field) && pos.containsProperty(field)) {
            Object value = tpl.get(field);
            // Collection values are rebuilt as a new collection with the source's type and parent,
            // and each row is copied in with HRDynamicObjectUtils.copy. This way the position
            // never receives the template's own collection object.
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection collection = (DynamicObjectCollection) value;
                DynamicObjectCollection newCollection =
                        new DynamicObjectCollection(collection.getDynamicObjectType(), collection.getParent());
                for (DynamicObject item : collection) {
                    DynamicObject newItem = newCollection.addNew();
                    HRDynamicObjectUtils.copy(item, newItem);
                }
                value = newCollection;
            }
            pos.set(field, value);
        }
    }
}
