/*
 * Before the save transaction, gives every template type that has no stored index the next free
 * sort index. That index is ten above the largest index found among all stored template types, and
 * each blank entity raises the running value again.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionTplTypeRepository;
import kd.hrmp.hbpm.opplugin.web.basedata.CtrlStrategyValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionTplCommonValidator;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionTplTypeIndexUniqueValidator;

/**
 * 岗位模板类型保存操作插件
 *
 */
public final class PositionTplTypeSaveOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs evt) {
		super.onAddValidators(evt);
		evt.addValidator(new PositionTplCommonValidator());
		evt.addValidator(new PositionTplTypeIndexUniqueValidator());
		evt.addValidator(new CtrlStrategyValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		int largestIndex = getLargestIndex();
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			DynamicProperty indexProp = dataEntity.getDynamicObjectType().getProperty("index");
			// The raw local value is read, so the check depends only on what is stored on the
			// entity.
			Object indexPropValue = dataEntity.getDataStorage().getLocalValue(indexProp);
			if(HRObjectUtils.isEmpty(indexPropValue)){
				// The counter advances once per blank entity. With a stored maximum of 30, two
				// blank entities get 40 and 50; with no stored records, the first gets 10.
				largestIndex += 10;
				dataEntity.set("index", largestIndex);
			}
		}
	}

	private Integer getLargestIndex(){
		DynamicObject[] dynArr = PositionTplTypeRepository.getInstance().getAllDyn("index");
		// Starts at 0, so stored negative indexes never lower the result.
		int largestIndex = 0;
		for (DynamicObject dyn : dynArr) {
			int index = dyn.getInt("index");
			largestIndex = Math.max(largestIndex, index);
		}
		return largestIndex;
	}


}
