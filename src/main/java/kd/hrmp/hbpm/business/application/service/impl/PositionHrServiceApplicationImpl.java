/*
 * The heads of admin orgs are held through positions (hbpm_chargeperson: position = the position's
 * boid, adminorg). When a position moves to another admin org, its charge persons move with it.
 */
package kd.hrmp.hbpm.business.application.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hrmp.hbpm.business.application.service.IPositionHrServiceApplication;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class PositionHrServiceApplicationImpl implements IPositionHrServiceApplication {

    private static final String CHARGE_PERSON = "hbpm_chargeperson";

    /**
     * A pair whose new record has no admin org is left alone: there is no org to move to.
     */
    @Override
    public void syncUpdateChargePerson(DynamicObject[] oldPositions, DynamicObject[] newPositions) {
        if (newPositions == null) {
            return;
        }
        List<DynamicObject> moved = new ArrayList<>();
        for (int i = 0; i < newPositions.length; i++) {
            DynamicObject newPosition = newPositions[i];
            DynamicObject oldPosition = oldPositions != null && i < oldPositions.length ? oldPositions[i] : null;
            if (newPosition == null) {
                continue;
            }
            long newAdminorgId = newPosition.getLong("adminorg.id");
            long oldAdminorgId = oldPosition == null ? 0L : oldPosition.getLong("adminorg.id");
            long boid = newPosition.getLong("boid");
            if (newAdminorgId == 0L || newAdminorgId == oldAdminorgId || boid == 0L) {
                continue;
            }
            DynamicObject[] chargePersons = BusinessDataServiceHelper.load(CHARGE_PERSON, "id,position,adminorg,person",
                    new QFilter("position.id", "=", boid).toArray());
            for (DynamicObject chargePerson : chargePersons) {
                chargePerson.set("adminorg", PositionUtils.reference("hbpm_adminorg", newAdminorgId));
                moved.add(chargePerson);
            }
        }
        SaveServiceHelper.save(moved.toArray(new DynamicObject[0]));
    }
}
