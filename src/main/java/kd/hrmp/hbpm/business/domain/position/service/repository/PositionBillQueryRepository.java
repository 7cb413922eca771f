/*
 * Looks position numbers up among the stored positions and standard positions, which share one
 * number space.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

public class PositionBillQueryRepository {

    private static final PositionBillQueryRepository INSTANCE = new PositionBillQueryRepository();

    public static PositionBillQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The stored positions that carry one of the numbers.
     */
    public DynamicObject[] queryPositionDataByNumbers(List<String> numbers) {
        return PositionQueryRepository.positionsOnly(load("hbpm_positionhr", numbers));
    }

    /**
     * By number: each stored position once (its own row), each to-be-effective version of a
     * position, and every standard position row; numbers nobody uses are absent.
     */
    public Map<String, List<DynamicObject>> queryPositionByNumbers(List<String> numbers) {
        Stream<DynamicObject> positions = Arrays.stream(load("hbpm_positionhr", numbers)).filter(row -> PositionQueryRepository.isPosition(row)
                || HisModelDataStatusEnum.TO_BE_EFFECT.getStatus().equals(row.getString("datastatus")));
        return Stream.concat(positions, Arrays.stream(load("hbpm_stposition", numbers)))
                .collect(Collectors.groupingBy(row -> row.getString("number")));
    }

    private static DynamicObject[] load(String entity, List<String> numbers) {
        return BusinessDataServiceHelper.load(entity, "id,boid,number,datastatus,bsed,isstandardpos",
                new QFilter("number", "in", numbers).toArray());
    }
}
