/*
 * Keeps non-zero index values of position template types unique, both inside the batch and against
 * stored records. The first pass counts each non-zero index in the batch. getAllDyn then loads the
 * stored types, and the second pass flags an entity whose index repeats in the batch or clashes
 * with a stored record. Every failure adds a message and sets the indexError option variable to
 * true.
 */
package kd.hrmp.hbpm.opplugin.web.position.validate;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionTplTypeRepository;

public class PositionTplTypeIndexUniqueValidator extends HRDataBaseValidator {

	@Override
    public void validate() {
		ExtendedDataEntity[] extendedDataEntities =  this.getDataEntities();
		Map<Integer, Integer> indexVsCountMap = Maps.newHashMapWithExpectedSize(extendedDataEntities.length);
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			// Index 0 is skipped in both passes, so any number of entities may carry 0.
			Integer index = dataEntity.getInt("index");
			if (Objects.nonNull(index)) {
				if (!index.equals(0)) {
					Integer curCount = indexVsCountMap.getOrDefault(index, 0) + 1;
					indexVsCountMap.put(index, curCount);
				}
			}
		}
		DynamicObject[] dynArr = PositionTplTypeRepository.getInstance().getAllDyn("index");
		List<Integer> indexListFromDb = Arrays.stream(dynArr).map(dyn -> dyn.getInt("index")).collect(Collectors.toList());
		// The id-to-index map lets an existing record be left out of the comparison with its own
		// stored index.
		Map<Long, Integer> idVsIndexMap = Arrays.stream(dynArr).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getInt("index")));

		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			Integer index = extendedDataEntity.getDataEntity().getInt("index");
			long id = dataEntity.getLong("id");
			if (Objects.nonNull(index)) {
				if (index.equals(0)) {
					continue;
				}
				// The count comes from the first pass. If index 5 appears twice in the batch, the
				// count is 2 and both entities are flagged.
				if (indexVsCountMap.get(index) > 1) {
					this.addMessage(extendedDataEntity, ResManager.loadKDString("请按要求填写“排序号”", "PositionTplTypeIndexUniqueValidator_0",
							"hrmp-hbpm-opplugin", new Object[0]));
					getOption().setVariableValue("indexError", "true");
				} else {
					if (idVsIndexMap.containsKey(id)) {
						// The entity's own stored index is taken out so that keeping it, or
						// choosing one no other record holds, passes. It is put back only on
						// failure, so after a pass that id stays out and later entities are not
						// compared with its old index.
						Integer removeVal = idVsIndexMap.remove(id);
						if (idVsIndexMap.containsValue(index)) {
							this.addMessage(extendedDataEntity, ResManager.loadKDString("请按要求填写“排序号”", "PositionTplTypeIndexUniqueValidator_0",
									"hrmp-hbpm-opplugin", new Object[0]));
							getOption().setVariableValue("indexError", "true");
							idVsIndexMap.put(id, removeVal);
						}
					} else {
						// For an id with no stored record, every stored index counts as taken,
						// including an old index that another entity in this batch is changing.
						if (indexListFromDb.contains(index)) {
							this.addMessage(extendedDataEntity, ResManager.loadKDString("请按要求填写“排序号”", "PositionTplTypeIndexUniqueValidator_0",
									"hrmp-hbpm-opplugin", new Object[0]));
							getOption().setVariableValue("indexError", "true");
						}
					}
				}
			}
		}
    }
}
