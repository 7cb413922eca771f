/*
 * Runs futureeffect and futurerevoke on pending versions (status '0') of hbpm_positionhr and
 * compares the messages. The expected lists keep the order the messages come out in, which need
 * not follow the row index: in the first test, row 1's message comes before row 0's. The stored
 * hbpm_positionfuturelog and hbpm_reportingrelation rows supply the new-position and collaboration
 * facts the revoke and effect checks read.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hbpm.Jobs;

/**
 * The future-version rules of futureeffect and futurerevoke.
 */
class FutureVersionRulesTest {

    /**
     * The admin org is in force (status '1'). The first test turns it pending by replacing '1'
     * with '0'.
     */
    private static final String ORG = ",adminorg:{id:10,name:'A10',datastatus:'1'}";
    /**
     * Marks position 100 as newly added, with its own version 100 as the version after the change.
     */
    private static final String NEW_LOG = "hbpm_positionfuturelog:[{bo:{id:100},entryafterversion:{id:100},newadd:true}]";

    private static String json(String op, String store, String... data) {
        return "{user:1,entity:'hbpm_positionhr',operation:'" + op + "',store:{" + store + "},data:["
                + String.join(",", data) + "]}";
    }

    private static List<String> run(String op, String store, String... data) {
        return Jobs.messages(Jobs.run(json(op, store, data)));
    }

    /** Version id of position boid, starting on bsed. */
    private static String ver(int id, int boid, String bsed, String extra) {
        // Every version made here is pending (status '0'), and the extra fields come last.
        return "{id:" + id + ",boid:" + boid + ",number:'P" + boid + "',name:'P" + boid + "',datastatus:'0',bsed:'"
                + bsed + "'" + extra + "}";
    }

    /** A new position Pn that is still wholly future. */
    private static String fut(int n, String extra) {
        // Uses the same number for version id and position id.
        return ver(n, n, "2099-01-01", extra);
    }

    @Test
    void futureEffectPassesTheChildOfAPendingParentOnlyWhenTheParentPasses() {
        // The child P200 points to P100, which is pending and in the same batch.
        String child = ver(201, 200, "2024-01-01", ",parent:{id:100,name:'P100',datastatus:'0'}" + ORG);
        // When P100 fails because its admin org A10 is pending, P200 is refused for its pending
        // parent too.
        assertEquals(asList("1: P100：行政组织“A10”未生效，岗位不能生效。", "0: P200：上级岗位“P100”未生效，岗位不能生效。"),
                run("futureeffect", "", child, ver(101, 100, "2024-01-01", ORG.replace("'1'", "'0'"))));
        // When P100 passes, the same child P200 passes as well.
        assertEquals(emptyList(), run("futureeffect", "", child, ver(101, 100, "2024-01-01", ORG)));
    }

    @Test
    void futureEffectRefusesAPendingCollaboratorAndAMissingAdminOrg() {
        // A pending teamup line makes pending P300 the collaborator of P200.
        String store = "hbpm_reportingrelation:[{role:{id:200},parent:{id:300,name:'P300',datastatus:'0'},"
                + "reltype:'teamup',datastatus:'0'}]";
        // P400 carries no adminorg at all, which gives the missing-org message rather than the
        // pending-org one.
        assertEquals(asList("0: P200：协作岗位“P300”未生效，岗位不能生效。", "1: P400：行政组织数据不存在。"),
                run("futureeffect", store, ver(201, 200, "2024-01-01", ORG), ver(401, 400, "2024-01-01", "")));
    }

    @Test
    void futureEffectRefusesAVersionStartingAfterToday() {
        // A start in 2099 is refused, while a start of exactly today passes.
        assertEquals(asList("0: P200：未到生效日期, 不能生效。"), run("futureeffect", "",
                ver(201, 200, "2099-01-01", ORG), ver(301, 300, LocalDate.now().toString(), ORG)));
    }

    @Test
    void futureRevokePassesANewPositionRevokedWithItsPendingSubs() {
        // All three positions are stored as future versions, with 200 and 300 under 100. Revoking
        // them together draws no message.
        String store = NEW_LOG + ",hbpm_positionhr:[" + fut(100, "") + "," + fut(200, ",parent:{id:100}") + ","
                + fut(300, ",parent:{id:100}") + "]";
        assertEquals(emptyList(), run("futurerevoke", store, fut(100, ""), fut(200, ""), fut(300, "")));
    }

    @Test
    void futureRevokeRefusesANewPositionThatAStayingPositionCollaboratesWith() {
        // Position 400 is not in the batch and collaborates with 100 through a pending teamup
        // line, so revoking 100 is refused.
        String store = NEW_LOG + ",hbpm_reportingrelation:[{role:{id:400,name:'P400'},parent:{id:100},"
                + "reltype:'teamup',datastatus:'0'}]";
        assertEquals(asList("0: P100：“P100”作为岗位“P400”的协作岗位，数据撤销失败。"),
                run("futurerevoke", store, fut(100, "")));
    }

}
