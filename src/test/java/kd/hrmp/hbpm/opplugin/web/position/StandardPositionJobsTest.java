/*
 * Runs single operations on standard position 1 and checks the stored row and its change message.
 * runOn seeds the store with the stored version, runs the given version under the same id 1, and
 * requires success. Each later test changes one field and then expects exactly that one sent
 * message. The first test instead saves new rows without a store and compares messages.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static kd.hrmp.hbpm.Jobs.messages;
import static kd.hrmp.hbpm.Jobs.row;
import static kd.hrmp.hbpm.Jobs.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hrmp.hbpm.Jobs;

/**
 * One run per hbpm_stposition job, as the runner joins them.
 */
class StandardPositionJobsTest {

    /** Standard position 1, effecting since 2024-01-01, with the extra fields given. */
    private static String st(String extra) {
        // id and boid are both 1, so the given row updates the stored one in place.
        return "{id:1,boid:1,number:'S1',datastatus:'1',bsed:'2024-01-01',org:{id:1}" + extra + "}";
    }

    /** Runs the operation on the standard position as stored and as given, and checks it succeeded. */
    private static DynamicObject runOn(String operation, String stored, String data) {
        OperationResult result = Jobs.run("{user:1,store:{hbpm_stposition:[" + stored + "]},entity:'hbpm_stposition',operation:'"
                + operation + "',data:[" + data + "]}");
        assertTrue(result.isSuccess(), messages(result).toString());
        return row("hbpm_stposition", 1);
    }

    /** The one change message of the run: standard position 1 before and after, sent. */
    private static void assertSentChangeMessage() {
        DynamicObject msg = rows("hbpm_changemsg").get(0);
        // Before and after share id 1 because the row is updated in place, which is also why
        // newadd is false.
        assertEquals(asList(1L, 1L, 1L, false, true), asList(msg.getLong("boid"), msg.getLong("beforevid"),
                msg.getLong("aftervid"), msg.getBoolean("newadd"), msg.getBoolean("sent")));
    }

    @Test
    void saveDropsBlankApplicableOrgRowAndRefusesDisabledApplicableOrg() {
        // S1's blank org row is dropped, and its enabled org 10 passes. S2's only applicable org
        // is disabled, so row 1 is refused.
        OperationResult result = Jobs.run("{user:1,entity:'hbpm_stposition',operation:'save',data:["
                + "{number:'S1',name:'S1',bsed:'2024-01-01',org:{id:1},applicableorgentity:[{applicableorg:{id:0}},"
                + "{applicableorg:{id:10,name:'A',enable:'1'}}]},"
                + "{number:'S2',name:'S2',bsed:'2024-01-01',org:{id:1},applicableorgentity:[{applicableorg:{id:11,name:'B',enable:'0'}}]}]}");
        assertEquals(singletonList("1: S2：行政组织“B”未启用，请修改。"), messages(result));
    }

    @Test
    void auditApprovesAndSendsChangeMessage() {
        // Audit is expected to move status B to C.
        assertEquals("C", runOn("audit", st(",status:'B'"), st(",status:'B'")).getString("status"));
        assertSentChangeMessage();
    }

    @Test
    void enableEnablesAndSendsChangeMessage() {
        assertEquals("1", runOn("enable", st(",enable:'0'"), st(",enable:'0'")).getString("enable"));
        assertSentChangeMessage();
    }

    @Test
    void disableDisablesAndSendsChangeMessage() {
        assertEquals("0", runOn("disable", st(",enable:'1'"), st(",enable:'1'")).getString("enable"));
        assertSentChangeMessage();
    }

    @Test
    void confirmchangeStoresChangeAndSendsChangeMessage() {
        assertEquals("S1b", runOn("confirmchange", st(",name:'S1'"), st(",name:'S1b'")).getString("name"));
        assertSentChangeMessage();
    }
}
