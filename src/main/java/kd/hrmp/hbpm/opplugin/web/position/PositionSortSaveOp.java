/*
 * Runs after the sort save has been executed. It gathers the position referenced by each entry row
 * and asks PositionSortUtils which of them need updating. It then runs the confirmchange operation
 * on hbpm_positionhr for that list. If that nested operation fails, its messages are turned into a
 * business exception.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hbpm.business.utils.PositionSortUtils;
import kd.hrmp.hbpm.opplugin.web.position.validate.PositionSortIndexValidator;

/**
 * 岗位排序变更操作
 **/
public final class PositionSortSaveOp extends HRDataBaseOp {

	private static final Log LOG = LogFactory.getLog(PositionSortSaveOp.class);

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new PositionSortIndexValidator());
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		super.afterExecuteOperationTransaction(args);
		DynamicObjectCollection entryColl = (DynamicObjectCollection) args.getDataEntities()[0]
				.get("entryentity");
		// The array length matches the entry count, so an empty entry table gives an empty array.
		DynamicObject[] positionDyns = new DynamicObject[entryColl.size()];
		for (int i = 0; i < entryColl.size(); i++) {
			positionDyns[i] = (DynamicObject) entryColl.get(i).get("position");
		}
		// Only the positions returned here are passed to the nested operation.
		List<DynamicObject> saveList = PositionSortUtils.getNeedUpdatePositionToMap(positionDyns);
		OperateOption operateOption = OperateOption.create();
		// The nested operation runs with its permission and data-permission checks flagged as
		// skipped and with boChange set; each flag is passed as the string "true".
		operateOption.setVariableValue("ishasright", String.valueOf(true));
		operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));
		operateOption.setVariableValue("skipCheckSpecialDataPermission", String.valueOf(true));
		operateOption.setVariableValue("boChange", String.valueOf(true));
		OperationResult result = OperationServiceHelper.executeOperate("confirmchange",
				"hbpm_positionhr", saveList.toArray(new DynamicObject[] {}), operateOption);
		if (!result.isSuccess()) {
			// All error and validation messages are joined with no separator and thrown as one
			// KDBizException; for example, messages "A" and "B" become "AB".
			StringBuilder errorMsg = new StringBuilder();
			List<IOperateInfo> errorOrValidateInfo = result.getAllErrorOrValidateInfo();
			for(IOperateInfo operateInfo : errorOrValidateInfo){
				errorMsg.append(operateInfo.getMessage());
			}
			throw new KDBizException(errorMsg.toString());
		}
	}
}
