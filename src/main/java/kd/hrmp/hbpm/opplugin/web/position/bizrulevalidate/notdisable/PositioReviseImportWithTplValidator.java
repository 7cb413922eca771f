/*
 * Checks imported position revisions against the position-template settings of each row's
 * administrative organization, and fills locked fields from the template where allowed. Everything
 * the loop needs is loaded once, in batches, before the loop runs: per-org system parameters, all
 * template field definitions, the stored position values for those fields, and every template
 * referenced by either the rows or the stored records. For each row, the org parameters decide
 * whether a template is forbidden, required or optional, and a filled template must cover the org.
 * Then updateScenePtlValueToPos copies template values into locked fields, or reports locked
 * fields whose imported value differs from both the template and the stored record.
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
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidatePriority;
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

public class PositioReviseImportWithTplValidator extends AbstractValidator {

    /**
     * One service instance per validator, reused for every row: it builds the predicate that
     * decides whether a template is mandatory.
     */
    private PositionTplValidateServiceImpl positionValidateService = new PositionTplValidateServiceImpl();
    /**
     * Answers whether a template's application scope covers a given admin org.
     */
    private IPositionTplApplicationScopeService tplService = new PositionTplApplicationScopeServiceImpl();

    @Override
    public Set<String> preparePropertys() {
        // These extra properties must be loaded because validate reads them: the template, the
        // admin org and its org id, boid, and the job level and grade bounds.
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
        // The argument is ignored, so this validator always runs at First priority, before the
        // validators that use the values it fills in.
        super.setValidatePriority(ValidatePriority.First);
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataArr = this.getDataEntities();

        List<Long> tplIds = Arrays.stream(dataArr)
                .filter(data -> data.getDataEntity().getDynamicObject("positiontpl") != null)
                .map(data -> data.getDataEntity().getLong("positiontpl.id"))
                .collect(Collectors.toList());

        List<Long> orgIdList = Arrays.stream(dataArr)
                .map(data -> data.getDataEntity().getLong("adminorg.org.id"))
                .collect(Collectors.toList());
        Map<String, Map<String, Object>> batchParameter = SystemParamHelper.getBatchParameter(orgIdList);
        DynamicObject[] fields = PositionTplFieldRepository.getInstance().queryAll();



        // idToFieldMap lets PositionTplFieldUtils resolve the modifyfieldrange parameter into
        // field numbers; tplFieldnumberList holds every template-controlled field number and is
        // both the query column list and the starting set of locked fields.
        Map<Long, DynamicObject> idToFieldMap = Maps.newHashMapWithExpectedSize(fields.length);
        List<String> tplFieldnumberList = Lists.newArrayListWithExpectedSize(fields.length);
        for (DynamicObject field : fields) {
            idToFieldMap.put(field.getLong("id"),field);
            tplFieldnumberList.add(field.getString("number"));
        }


        // The property collection is taken from the first row's entity type and used for all rows,
        // so every row is expected to share that type.
        DataEntityPropertyCollection properties = dataArr[0].getDataEntity().getDataEntityType().getProperties();
        List<Long> idList = Arrays.stream(dataArr).map(dyn -> dyn.getDataEntity().getLong("id")).collect(Collectors.toList());

        // The field numbers are comma-joined into the select list, so only template-controlled
        // columns of the stored positions are fetched.
        DynamicObject[] dbData = PositionQueryRepository.getInstance().queryFieldsByIdList(String.join(",", tplFieldnumberList), idList);

        // Keyed by boid, because updateScenePtlValueToPos looks up the stored record with the
        // imported row's boid.
        Map<Long, DynamicObject> boidToDbDataMap = Arrays.stream(dbData).collect(Collectors.toMap(dyn -> dyn.getLong("boid"), dyn -> dyn));
        tplIds.addAll(Arrays.stream(dbData).map(dyn -> dyn.getLong("positiontpl.id")).collect(Collectors.toList()));

        DynamicObject[] tpls = PositionTplRepository.getInstance().queryByIds(tplIds);
        Map<Long, DynamicObject> tplMap = Arrays.stream(tpls).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));

        for (ExtendedDataEntity data : dataArr) {
            DynamicObject pos = data.getDataEntity();
            DynamicObject adminorg =pos.getDynamicObject("adminorg");
            // Rows without an admin org, or whose org id is 0, are skipped silently: without an
            // org no parameters can be found.
            if(adminorg ==null){
                continue;
            }
            long orgId=adminorg.getLong("org.id");
            if (orgId==0) {
                continue;
            }
            // An org with no parameters gets an empty map, which makes openpositiontpl false and
            // so sends the row down the template-disabled branch.
            Map<String, Object> parameter = batchParameter.getOrDefault(String.valueOf(orgId),Maps.newHashMap());

            // The stored value is cast to boolean, so the parameter must hold a Boolean.
            boolean openpositiontpl = (boolean)parameter.getOrDefault("openpositiontpl", false);

            DynamicObject positiontpl = pos.getDynamicObject("positiontpl");
            // Template use is off for this org, yet a template was filled in: the row is rejected
            // with a message asking to clear the template.
            if(!openpositiontpl && positiontpl!=null){
                String msg = ResManager.loadKDString("检测到对应行政组织下的岗位无需通过模板创建，请清空岗位模板数据。",
                        "PositioImportWithTplValidator_0", "hrmp-hbpm-opplugin", new Object[0]);
                this.addFatalErrorMessage(data,msg);
                continue;
            }
            if(!openpositiontpl && positiontpl==null){
                continue;
            }
            /**
             * 开启通过模板选择 岗位
             */

            boolean mustUseTpl = positionValidateService.openDialogOrPositionBill(adminorg.getLong("id")).test(parameter);
            if(mustUseTpl && positiontpl==null){
                String msg = ResManager.loadKDString("检测到对应行政组织下的岗位需通过模板创建，请填写岗位模板。",
                        "PositioImportWithTplValidator_1", "hrmp-hbpm-opplugin", new Object[0]);
                this.addFatalErrorMessage(data,msg);
                continue;
            }

            String radiogroupfield = (String)parameter.getOrDefault("radiogroupfield","");
            // When a template is not mandatory and radiogroupfield is "2", a filled template is
            // rejected; for any other value, an optional template is accepted and processed below.
            if(!mustUseTpl && "2".equals(radiogroupfield) && positiontpl!=null){
                String msg = ResManager.loadKDString("检测到对应行政组织下的岗位无需通过模板创建，请清空岗位模板数据。",
                        "PositioImportWithTplValidator_2", "hrmp-hbpm-opplugin", new Object[0]);
                this.addFatalErrorMessage(data,msg);
                continue;
            }

            if(positiontpl!=null) {
                // The modifyfieldrange parameter lists the template fields a user may still edit;
                // all other template fields are locked.
                String modifyFieldRange = (String)parameter.getOrDefault("modifyfieldrange", "");

                Set<String> canEditFieldList = PositionTplFieldUtils.buildCanEditFieldsByParamString(modifyFieldRange,
                        idToFieldMap);

                Long tplId = positiontpl.getLong("id");
                DynamicObject tpl = tplMap.get(tplId);
                // The scope check uses both the admin org id and its structlongnumber.
                boolean isInScope = tplService.contansApplicationScope(tplId, adminorg.getLong("id"),
                        adminorg.getString("structlongnumber"));
                if(!isInScope){
                    String msg = ResManager.loadKDString("检测到对应行政组织不在填写的岗位模板适用范围内，请检查行政组织与岗位模板的值是否正确。",
                            "PositioImportWithTplValidator_3", "hrmp-hbpm-opplugin", new Object[0]);
                    this.addFatalErrorMessage(data,msg);
                    continue;
                }

                // Locked fields are all template fields minus the editable ones. For example,
                // fields [name, jobgraderange, duty] with duty editable leave [name,
                // jobgraderange]. Because jobgraderange is locked, its low and high grade sign
                // keys are appended, since those are the properties that actually hold the values.
                List<String> fillPropKeyList = new ArrayList<>(tplFieldnumberList);
                fillPropKeyList.removeAll(canEditFieldList);
                if(fillPropKeyList.contains("jobgraderange")){
                    fillPropKeyList.add(JobLevelGradeTextEnum.GRADE.getLowSign());
                    fillPropKeyList.add(JobLevelGradeTextEnum.GRADE.getHighSign());
                }
                if(fillPropKeyList.contains("joblevelrange")){
                    fillPropKeyList.add(JobLevelGradeTextEnum.LEVEL.getLowSign());
                    fillPropKeyList.add(JobLevelGradeTextEnum.LEVEL.getHighSign());
                }
                updateScenePtlValueToPos(data, boidToDbDataMap, tplMap, fillPropKeyList, properties);
            }
        }

    }

    /**
     * Runs only for rows with a template in scope. Locked fields absent from the entity type are
     * skipped, and nothing happens when no stored record matches the row's boid. For a stored
     * field that is empty, the template value is copied in. If the imported value equals the
     * template value, it is kept. If it equals the stored value, it is replaced by the template
     * value. Otherwise the field's display name is collected, and all collected names end in a
     * single fatal error.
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
            if (properties.containsKey(field) && dbPos != null) {
                IDataEntityProperty iDataEntityProperty = properties.get(field);
                // An empty stored value means there is nothing to conflict with, so the template
                // value is written without comparing.
                if(ObjectUtils.isEmpty(dbPos.get(field))){
                    //库里无数据直接赋值
                    setPtlValueToPos(pos, tpl, field);
                    continue;
                }

                // 比较导入值与数据库值、模板值是否一致
                DynamicConvertUtils.CompareResult dbcompareResult = DynamicConvertUtils.getCompareResult(iDataEntityProperty, pos, dbPos);
                DynamicConvertUtils.CompareResult compareResult = DynamicConvertUtils.getCompareResult(iDataEntityProperty, pos, tpl);
                // The template check comes first: a value already matching the template needs no
                // change, even if it differs from the stored record.
                if(compareResult.isSame()){
                    continue;
                }
                if(dbcompareResult.isSame()){
                    setPtlValueToPos(pos, tpl, field);
                    continue;
                }else {

                   // Low and high grade or level keys are reported under the range field's display
                   // name; the set collapses the pair, so a range that differs at both ends
                   // appears once.
                   if(JobLevelGradeTextEnum.GRADE.getLowSign().equals(field) || JobLevelGradeTextEnum.GRADE.getHighSign().equals(field)){
                       fieldStrSet.add(properties.get("jobgraderange").getDisplayName().getLocaleValue());
                   }else if(JobLevelGradeTextEnum.LEVEL.getLowSign().equals(field) || JobLevelGradeTextEnum.LEVEL.getHighSign().equals(field)){
                       fieldStrSet.add(properties.get("joblevelrange").getDisplayName().getLocaleValue());
                   }else {
                       fieldStrSet.add(properties.get(field).getDisplayName().getLocaleValue());
                   }
                }


            }
        }
        if(!fieldStrSet.isEmpty()){
            // Names are joined with "、", so two conflicts give a message such as "A、B" inserted
            // after the template name.
            String  fieldNames = fieldStrSet.stream().collect(Collectors.joining("、"));
            //当前导入的岗位使用该岗位模板，但当前导入的岗位与数据库岗位的取值都与岗位模板不一致，提示不可修改的字段
            this.addFatalErrorMessage(data, ResManager.loadKDString("岗位模板“%s”的“%s” 为已定义的不可修改的字段，需和岗位模板保持一致。导入时无需填写，系统将自动按照岗位模板值导入",
                    "PositioImportWithTplValidator_4", "hrmp-hbpm-opplugin", new Object[]{tpl.getLocaleString("name").getLocaleValue(), fieldNames}));
        }
    }

    /**
     * The value is copied only if both objects have the property; otherwise the field is left
     * unchanged without any message.
     */
    private void setPtlValueToPos(DynamicObject pos, DynamicObject tpl, String field) {
        if(tpl.containsProperty(field) && pos.containsProperty(field)){
            pos.set(field, tpl.get(field));
        }
    }
}
