/*
 * Runs each position operation end to end through Jobs. The job helper builds the runner's JSON
 * from a store of entity rows and a data batch, the runner executes the named operation on
 * hbpm_positionhr, and each test then checks the stored rows or the exact "row index: text"
 * messages. The index is the row's place in the batch, counted from zero. The message tests run
 * more than one row, so a single expected message also shows that the other rows raised nothing.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static kd.hrmp.hbpm.Jobs.messages;
import static kd.hrmp.hbpm.Jobs.position;
import static kd.hrmp.hbpm.Jobs.row;
import static kd.hrmp.hbpm.Jobs.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.OperationRunner;
import kd.hrmp.hbpm.Jobs;

/**
 * One run per hbpm_positionhr job (and the sort bill's save), as the runner joins them.
 */
class PositionJobsTest {

    /**
     * Appended to a position, this gives it admin org 10; that org's nested org 1 is what save is
     * expected to copy into the new position's org.id.
     */
    private static final String ORG = ",adminorg:{id:10,boid:10,name:'A',enable:'1',datastatus:'1',org:{id:1,name:'BU'}}";
    /** A version row of position 100, effecting since 2024-01-01. */
    private static final String V110 = "{id:110,boid:100,number:'P100',name:'P100',enable:'1',datastatus:'1',"
            + "bsed:'2024-01-01',firstbsed:'2024-01-01'}";

    /** The runner input: the store's entities, then the batch, of the given entity. */
    private static String job(String entity, String operation, String store, String... data) {
        // The store object maps entity names to the rows that seed the fresh store, and user is
        // always 1; data is joined into the batch array in the order given.
        return "{user:1,store:{" + store + "},entity:'" + entity + "',operation:'" + operation + "',data:["
                + String.join(",", data) + "]}";
    }

    private static String pos(String operation, String store, String... data) {
        return job("hbpm_positionhr", operation, store, data);
    }

    @Test
    void saveStoresNewPositionWithOrgOfItsAdminorg() {
        // The stored position 1 occupies id 1, so the new row is expected under id 2. The
        // bos_position row numbered P9 with id 5 is what unitPositionMap should point P9 at. The
        // parent is enabled and started before the new row, so no parent rule refuses it.
        OperationRunner runner = Jobs.runner(pos("save", "hbpm_positionhr:[" + position(1, ORG) + "],bos_position:[{id:5,number:'P9'}]",
                "{number:'P9',name:'P9',enable:'1',datastatus:'1',bsed:'2024-06-01',firstbsed:'2024-06-01'" + ORG
                        + ",parent:{id:1,number:'P1',name:'P1',enable:'1',datastatus:'1',firstbsed:'2024-01-01'}}"));
        OperationResult result = runner.run();
        assertTrue(result.isSuccess(), messages(result).toString());
        DynamicObject saved = row("hbpm_positionhr", 2);
        assertEquals(asList("P9", 1L), asList(saved.getString("number"), saved.getLong("org.id")));
        assertEquals("{\"P9\":5}", runner.getOption().getVariableValue("unitPositionMap"));
    }

    @Test
    void importdataFillsTemplateLockedFields() {
        // The sysparam turns templates on for org 1, and the template field list names job.
        // Template 50 carries job 7, so import is expected to replace the given job 8 with 7.
        OperationResult result = Jobs.run(pos("importdata", "hbpm_sysparam:[{id:1,org:{id:1},openpositiontpl:true,radiogroupfield:'1'}],"
                        + "hbpm_positiontplfield:[{id:1,number:'job'}],hbpm_positiontpl:[{id:50,name:'T',enable:'1',job:{id:7}}]",
                "{number:'P9',name:'P9',adminorg:{id:10,org:{id:1}},positiontpl:{id:50},job:{id:8}}"));
        assertTrue(result.isSuccess(), messages(result).toString());
        assertEquals(7, row("hbpm_positionhr", 1).getLong("job.id"));
    }

    @Test
    void confirmchangeRefusesParentThatLoopsBack() {
        // Stored 201 already reports to 200, so giving 200 the parent 201 closes a loop (200 → 201
        // → 200). The new parent 300 of position 100 leads nowhere back, so only row 1 is refused.
        OperationResult result = Jobs.run(pos("confirmchange", "hbpm_positionhr:[" + position(100, "") + "," + position(200, "")
                        + "," + position(201, ",parent:{id:200}") + "," + position(300, "") + "]",
                position(100, ",parent:{id:300}"), position(200, ",parent:{id:201}")));
        assertEquals(singletonList("1: P200：“P200”行政汇报关系成环，请修改上级岗位信息。"), messages(result));
    }

    @Test
    void disableRefusesPositionWithEnabledSubPosition() {
        // Stored 201 is an enabled child of 200, while 100 has no child, so only the second row is
        // refused.
        OperationResult result = Jobs.run(pos("disable", "hbpm_positionhr:[" + position(100, "") + "," + position(200, "")
                + "," + position(201, ",parent:{id:200}") + "]", position(100, ""), position(200, "")));
        assertEquals(singletonList("1: P200：禁用失败，岗位有已启用的下级岗位。"), messages(result));
    }

    @Test
    void enableRefusesPositionOfDisabledAdminorg() {
        // The store is empty; only the second row's admin org 20 has enable '0'.
        OperationResult result = Jobs.run(pos("enable", "", position(100, ",enable:'0'" + ORG),
                position(200, ",enable:'0',adminorg:{id:20,name:'B',enable:'0'}")));
        assertEquals(singletonList("1: P200：岗位的行政组织无效。"), messages(result));
    }

    @Test
    void reviseWritesNewVersionWithLogMessageAndSync() {
        // The new version is expected as id 111, the next after 110. It keeps boid 100 and points
        // back to 110 as sourcevid. Version 110 is left with datastatus "2", and the main row, the
        // change log, the sent change message, the sync log and bos_position all follow the new
        // name.
        OperationResult result = Jobs.run(pos("revise", "hbpm_positionhr:[" + position(100, "") + "," + V110 + "]",
                V110.replace("name:'P100'", "name:'Q'")));
        assertTrue(result.isSuccess(), messages(result).toString());
        DynamicObject version = row("hbpm_positionhr", 111);
        assertEquals(asList(100L, "Q", 110L, "2"), asList(version.getLong("boid"), version.getString("name"), version.getLong("sourcevid"),
                row("hbpm_positionhr", 110).getString("datastatus")));
        assertEquals("Q", row("hbpm_positionhr", 100).getString("name"));
        DynamicObject log = rows("hbpm_positionchangelog").get(0);
        assertEquals(asList(100L, 110L, 111L), asList(log.getLong("boid"), log.getLong("beforevid"), log.getLong("aftervid")));
        assertTrue(rows("hbpm_changemsg").get(0).getBoolean("sent"));
        DynamicObject sync = rows("hbpm_possynclog").get(0);
        assertEquals(asList(111L, "1"), asList(sync.getLong("aftervid"), sync.getString("syncstatus")));
        assertEquals("Q", rows("bos_position").get(0).getString("name"));
    }

    @Test
    void reviseimportRefusesVersionNotInForce() {
        // Replacing 110 and 100 yields version 210 of position 200, and the added bsled closes its
        // period. Today's day therefore falls outside it, and the message quotes both ends.
        String v210 = V110.replace("110", "210").replace("100", "200").replace("}", ",bsled:'2024-06-30'}");
        OperationResult result = Jobs.run(pos("reviseimport", "hbpm_positionhr:[" + V110 + "," + v210 + "]", V110, v210));
        assertEquals(singletonList("1: P200：只能修订当前生效的岗位版本，该版本的生效期间为“2024-01-01”至“2024-06-30”。"), messages(result));
    }

    @Test
    void futureeffectPutsParentsFirstAndRefusesPendingParentOutsideBatch() {
        // The batch puts child 2 before its parent 1. sortIds is expected parents first. Row 0's
        // pending parent is in the batch and passes, while row 2's pending parent 9 is not, so it
        // is refused; the message keeps the original index 2.
        OperationRunner runner = Jobs.runner(pos("futureeffect", "",
                position(2, ORG + ",parent:{id:1,name:'P1',datastatus:'0'}"), position(1, ORG),
                position(3, ORG + ",parent:{id:9,name:'P9',datastatus:'0'}")));
        assertEquals(singletonList("2: P3：上级岗位“P9”未生效，岗位不能生效。"), messages(runner.run()));
        assertEquals("[1,2,3]", runner.getOption().getVariableValue("sortIds"));
    }

    @Test
    void futuremodifyRefusesStartNotAfterEffectingVersion() {
        // Row 1 starts on the same day as its effecting version, and the rule wants a strictly
        // later day. Row 0 starts far in the future and passes.
        OperationResult result = Jobs.run(pos("futuremodify", "hbpm_positionhr:[" + position(100, "") + "," + position(200, "") + "]",
                "{id:101,boid:100,number:'P100',datastatus:'0',bsed:'2099-01-01'}",
                "{id:201,boid:200,number:'P200',datastatus:'0',bsed:'2024-01-01'}"));
        assertEquals(singletonList("1: P200：生效日期应晚于当前生效版本的生效日期“2024-01-01”，请修改。"), messages(result));
    }

    @Test
    void futurerevokeRefusesNewPositionWithPendingSubPosition() {
        // The future log marks position 1 as a new addition, and stored position 3 is pending
        // under parent 1. That refuses row 0, while position 2 has neither a log nor a child.
        OperationResult result = Jobs.run(pos("futurerevoke",
                "hbpm_positionhr:[{id:3,boid:3,name:'P3',enable:'1',datastatus:'0',parent:{id:1}}],"
                        + "hbpm_positionfuturelog:[{id:1,bo:{id:1},entryafterversion:{id:1},newadd:true}]",
                position(1, ""), position(2, "")));
        assertEquals(singletonList("0: P1：“P1”存在待生效的下级岗位“P3”，数据撤销失败。"), messages(result));
    }

    @Test
    void futureretryRefusesVersionWhoseEffectDidNotFail() {
        // Only version 201's log carries effect status '1', and only row 1 is expected to be
        // refused.
        OperationResult result = Jobs.run(pos("futureretry", "hbpm_positionfuturelog:[{id:1,entryafterversion:{id:101},effectstatus:'2'},"
                        + "{id:2,entryafterversion:{id:201},effectstatus:'1'}]",
                "{id:101,boid:100,number:'P100'}", "{id:201,boid:200,number:'P200'}"));
        assertEquals(singletonList("1: P200：只能对生效失败的数据进行重试。"), messages(result));
    }

    @Test
    void relationchangeRefusesCollaborationLoop() {
        // Both rows give position 2 as the collaboration target. The stored teamup relation
        // already puts 2 under 1, so P1 closes a loop; P3 does not.
        String toP2 = ",entryentity:[{targetpos:{id:2}}]";
        OperationResult result = Jobs.run(pos("relationchange",
                "hbpm_reportingrelation:[{id:1,role:{id:2},parent:{id:1},reltype:'teamup',datastatus:'1'}]",
                position(1, toP2), position(3, toP2)));
        assertEquals(singletonList("0: P1：“P1”协作汇报关系成环，请修改协作汇报关系信息。"), messages(result));
    }

    @Test
    void sortSaveWritesNewIndexesToPositions() {
        // Two sort entries in the same admin org swap the stored indexes 1 and 2.
        OperationResult result = Jobs.run(job("hbpm_positionsort", "save",
                "hbpm_positionhr:[" + position(1, ",index:1" + ORG) + "," + position(2, ",index:2" + ORG) + "]",
                "{entryentity:[{position:{id:1,index:2},adminorg:{id:10}},{position:{id:2,index:1},adminorg:{id:10}}]}"));
        assertTrue(result.isSuccess(), messages(result).toString());
        assertEquals(asList(2, 1), asList(row("hbpm_positionhr", 1).getInt("index"), row("hbpm_positionhr", 2).getInt("index")));
    }
}
