/*
 * Corrects a stored position version inside the operation transaction. It reloads the stored
 * version by the same id and works out the change-type set from the edited record. It then stamps
 * fixed change operation, scene and type references, adjusts dates, and writes a new version
 * through the history model service. Next it records a revise log and a change message, and syncs
 * charge persons only when the new version is the latest. The new version id and boid are passed
 * through operateOption to afterExecuteOperationTransaction, which saves attachments, sends
 * messages and triggers position sync.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.hrmp.hbpm.business.application.service.IPositionHrServiceApplication;
import kd.hrmp.hbpm.business.application.service.IPositionRelationServiceApplication;
import kd.hrmp.hbpm.business.domain.position.models.ChangeDetailEntity;
import kd.hrmp.hbpm.business.domain.position.models.EventMsgBo;
import kd.hrmp.hbpm.business.domain.position.service.IBosPositionService;
import kd.hrmp.hbpm.business.domain.position.service.IChangeMsgService;
import kd.hrmp.hbpm.business.domain.position.service.IPositionHisModelService;
import kd.hrmp.hbpm.business.domain.position.service.IReviseLogService;
import kd.hrmp.hbpm.business.domain.position.service.impl.ChangeMsgServiceImpl;
import kd.hrmp.hbpm.business.domain.position.service.impl.PositionReviseService;
import kd.hrmp.hbpm.business.domain.position.service.impl.ReviseLogServiceImpl;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionChangeEventQueryRepository;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.AttachmentUtils;
import kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable.PositioReviseImportWithTplValidator;

public final class PositionReviseOp extends HRCoreBaseBillOp {

	private static final Log LOG = LogFactory.getLog(PositionReviseOp.class);

	@Override
	public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
		// Only this validator is registered, because super.onAddValidators is not called here.
		addValidatorsEventArgs.addValidator(new PositioReviseImportWithTplValidator());
	}

	/**
	 * 操作事务开始之前
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		LOG.info("PositionReviseOp-op-start");
		long startTime = System.currentTimeMillis();
		// 更正保单
		DynamicObject revisePosition = args.getDataEntities()[0];
		// Only the first data entity is handled; its id is the id of the stored version being
		// corrected, and that version is reloaded before any field is changed.
		Long hisId = revisePosition.getLong("id");
		// 原保单
		DynamicObject oldHis = PositionQueryRepository.getInstance().queryDataById(hisId);
		PositionReviseService reviseService = new PositionReviseService(false);
		// 判断最终变更字段
		Set<String> changeType = reviseService.getChangeType(revisePosition);
		// 默认设置为数据订正
		setChangeFieldValue(revisePosition);

		// 对保单赋值
		DynamicObject newVersion = revisePosition(revisePosition, oldHis, changeType);

		// 保存事務日志
		saveReviseLog(newVersion, oldHis, changeType);

		// 发送消息
		saveReviseMsg(oldHis, newVersion);

		// 只有最新版本进行同步
		if(reviseService.isLatestVersion(newVersion)){
			// 处理当前岗位持行人扩展表信息
			IBosPositionService.getInstance().addWaitSyncLogs(new DynamicObject[]{oldHis}, new DynamicObject[]{newVersion});
			// Runs only when isLatestVersion holds for the new version, after addWaitSyncLogs has
			// been given the same old/new pair.
			IPositionHrServiceApplication.getInstance().syncUpdateChargePerson(new DynamicObject[]{oldHis}, new DynamicObject[]{newVersion});
		}
		// Replaces the entity's id with the new version's id, read as a string.
		args.getDataEntities()[0].set("id",newVersion.getString("id"));
		// isadd is set when the change-type set holds "2" without "3"; for sets such as {"2","3"}
		// or {"3"} it is left unchanged.
		if(changeType.contains("2") && !changeType.contains("3")){
			args.getDataEntities()[0].set("isadd",Boolean.TRUE);
		}
		//同步
		String vid = newVersion.getString("id");
		//用于回写附件
		this.operateOption.setVariableValue("op_after_version_id",vid);
		// op_after_bo_id is stored only for the latest version; otherwise
		// afterExecuteOperationTransaction reads the default empty string for boid.
		if(reviseService.isLatestVersion(newVersion)){
			//需要业务编码回写
			String boid = newVersion.getString("boid");
			//用于回写业务编码
			this.operateOption.setVariableValue("op_after_bo_id",boid);
		}


		LOG.info("PositionReviseOp-op-end, cost time {} ms", System.currentTimeMillis() - startTime);
	}

	/**
	 * Overwrites the change operation, scene and type references with records loaded by fixed ids.
	 * The same three ids are passed to ChangeDetailEntity in saveReviseLog, so the log and the
	 * entity carry matching values.
	 */
	private void setChangeFieldValue(DynamicObject revisePosition) {
		PositionChangeEventQueryRepository instance = PositionChangeEventQueryRepository.getInstance();
		DynamicObject changeOperationDy = instance.queryChangeOperation(1040L);
		DynamicObject changeSceneDy = instance.queryChangeScene(1080L);
		DynamicObject changeTypeDy = instance.queryChangeType(1060L);
		revisePosition.set("changeoperate",changeOperationDy);
		revisePosition.set("changescene",changeSceneDy);
		revisePosition.set("changetype",changeTypeDy);
	}

	/**
	 * Adjusts dates on the edited record, links it to its source version and saves its relations
	 * before the new version is created, so every value set here is what revisePositionVersion
	 * receives.
	 */
	private DynamicObject revisePosition(DynamicObject revisePosition, DynamicObject oldHis, Set<String> changeType) {
		//变更首次开始日期需要修改
		updateAllVersionEstdAndFirstBsed(revisePosition, changeType);

		if(changeType.contains("2")){
			// For type "2" the record ends one day before the old version starts: an old bsed of
			// day N gives a bsled of day N-1.
			Date bsled = HRDateTimeUtils.addDay(oldHis.getDate("bsed"), -1L);
			revisePosition.set("bsled",bsled);
		}
		// Type "3" keeps the old end date; when both "2" and "3" are present this check runs
		// second, so its value wins.
		if(changeType.contains("3")){
			Date bsled = oldHis.getDate("bsled");
			revisePosition.set("bsled",bsled);
		}
		// Records the id of the version being corrected.
		revisePosition.set("sourcevid", oldHis.getLong("id"));
		//构建父根子关系；
		IPositionRelationServiceApplication.getInstance().saveSysRelation(Collections.singletonList(revisePosition));
		// 增加一个新版本
		return IPositionHisModelService.getInstance().revisePositionVersion(revisePosition);
	}

	/**
	 *
	 * 变更首次开始日期需要修改
	 * @param revisePosition
	 * @param changeType
	 */
	private void updateAllVersionEstdAndFirstBsed(DynamicObject revisePosition, Set<String> changeType) {
		// Only type "2" touches other versions: every stored version with the same boid gets the
		// edited record's firstbsed, and all of them are saved in one call.
		if(changeType.contains("2")){
			Long boId = revisePosition.getLong("boid");
			//查询全版本数据
			DynamicObject[] positions = PositionQueryRepository.getInstance().queryAllHisData(boId);
			for(DynamicObject pos : positions){
				if(changeType.contains("2")){
					pos.set("firstbsed",revisePosition.getDate("firstbsed"));
				}
			}
			PositionQueryRepository.getInstance().saveData(positions);
		}

	}

	/**
	 * 保存事务日志
	 * @param newVersion
	 * @param changeType
	 */
	private DynamicObject saveReviseLog(DynamicObject newVersion,DynamicObject oldHis, Set<String> changeType) {
		// The log is written only when the change-type set contains "3"; otherwise null is
		// returned and nothing is saved.
		if(!changeType.contains("3")){
			return null;
		}
		long modifier = RequestContext.get().getCurrUserId();
		long boid = newVersion.getLong("boid");
		long changeReasonId = newVersion.getLong("changedesc.id");
		String changedescription = newVersion.getString("changedescription");
		// The new version's start date serves as the change date, and the current time as the log
		// time.
		Date changeDate = newVersion.getDate("bsed");
		ChangeDetailEntity changeDetailEntity = new ChangeDetailEntity(boid,oldHis, newVersion,0L,new Date(),modifier, 1040L, 1060L, 1080L,changeReasonId,changeDate,changedescription);
		IReviseLogService reviseLogService = new ReviseLogServiceImpl();
		return reviseLogService.saveReviseLog(changeDetailEntity);
	}

	/**
	 * 保存异动信息
	 */
	private void saveReviseMsg(DynamicObject beforeVersion,DynamicObject afterVersion) {
		// Stamps the same change references on the new version before it is wrapped in the
		// message.
		setChangeFieldValue(afterVersion);
		ChangeMsgServiceImpl changeMsgServiceImpl = new ChangeMsgServiceImpl();
		// Pairs the old and new versions with the current request's trace id; sending is triggered
		// separately by sendMsg in afterExecuteOperationTransaction.
		EventMsgBo eventMsgBo = new EventMsgBo(beforeVersion,afterVersion,new Date(), RequestContext.get().getTraceId(),false);
		changeMsgServiceImpl.handleChangeMsg(Collections.singletonList(eventMsgBo));
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		// Reads the ids stored in beginOperationTransaction; both default to an empty string when
		// unset.
		String vid = this.operateOption.getVariableValue("op_after_version_id", "");
		String boid = this.operateOption.getVariableValue("op_after_bo_id", "");
		// Attachments are saved only when a version id was stored, even if boid is still empty.
		if(HRStringUtils.isNotEmpty(vid)){
			AttachmentUtils.saveHisLineAttachmentsForOp(vid, boid, this.operateOption, "hbpm_positionhr");
		}
		IChangeMsgService changeMsgServiceImpl = new ChangeMsgServiceImpl();
		// Called after the transaction has run, following the handleChangeMsg call made in
		// saveReviseMsg.
		changeMsgServiceImpl.sendMsg();
		IBosPositionService.getInstance().commonSyncPositions();
	}
}
