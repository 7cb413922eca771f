/*
 * Lets a retry go ahead only for position versions that a future-log entry records as failed to
 * take effect. It fetches the failed log entries for the whole batch in one query and collects
 * their entryafterversion ids. Any entity whose id is not among them gets a fatal error.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionFutureLogEntryRepository;

/**
 * 岗位未来版本重试
 */
public class PositionFutureRetryValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public void validate() {
        List<Long> ids = Arrays.stream(dataEntities)
                .map(extendedDataEntity -> extendedDataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
        DynamicObject[] logArray =
                PositionFutureLogEntryRepository.getInstance().queryFailData(ids);
        // The set holds version ids, not boids, so each entity is matched on its own id.
        Set<Long> failIds = Arrays.stream(logArray)
                .map(log -> log.getLong("entryafterversion.id")).collect(Collectors.toSet());
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject pos = extendedDataEntity.getDataEntity();
            // When no failed log entries are returned, failIds is empty and every entity in the
            // batch is rejected.
            if(!failIds.contains(pos.getLong("id"))){
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("只能对生效失败的数据进行重试。", "PositionFutureRetryValidator_0", "hrmp-hbpm-formplugin"));
            }

        }
    }
}
