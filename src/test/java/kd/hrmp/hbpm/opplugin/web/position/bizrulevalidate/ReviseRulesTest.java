/*
 * Runs one revise on stored position 100 and reads the store back to see which versions, reporting
 * lines and logs were written. Every run goes through revise, which asserts that it drew no
 * messages and returns the runner for tests that read its data rows. The first two tests move the
 * start earlier, and the last corrects an older expired version.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate;

import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationRunner;
import kd.hrmp.hbpm.Jobs;

/**
 * What a revise writes for an earlier start (change type "2") and for a data correction ("3").
 */
class ReviseRulesTest {

    private static final String P = "hbpm_positionhr";
    /**
     * Change operation, scene and type rows added to the store of every revise run.
     */
    private static final String REFS = "hbpm_changeoperation:[{id:1040}],hbpm_changescene:[{id:1080}],hbpm_changetype:[{id:1060}]";

    /** Row id of position 100, effecting since 2024-03-01. */
    private static String row(int id, String extra) {
        // The extra fields come last, and the tests put bsed, datastatus, bsled or name there.
        return "{id:" + id + ",boid:100,number:'P100',name:'P100',enable:'1',datastatus:'1',bsed:'2024-03-01',"
                + "firstbsed:'2024-03-01',adminorg:{id:10}" + extra + "}";
    }

    /**
     * The leading "]," in a caller's store closes the position array early, so further entity
     * arrays can follow, and the bracket added here then closes the last of them.
     */
    private static OperationRunner revise(String store, String data) {
        OperationRunner runner = Jobs.runner("{user:1,entity:'" + P + "',operation:'revise',store:{" + REFS + "," + P
                + ":[" + store + "]},data:[" + data + "]}");
        assertEquals(emptyList(), Jobs.messages(runner.run()));
        return runner;
    }

    @Test
    void anEarlierStartAddsAnExpiredVersionEndingTheDayBeforeWithoutLogOrNewSysLine() {
        String sysLine = "],hbpm_reportingrelation:[{id:1,reltype:'sys',role:{id:100},parent:{id:300},datastatus:'1',bsed:'2024-03-01'}";
        // Version 101 is sent with its start moved from 2024-03-01 to 2024-01-01.
        OperationRunner runner = revise(row(100, "") + "," + row(101, "") + sysLine, row(101, ",bsed:'2024-01-01',firstbsed:'2024-01-01'"));
        DynamicObject added = Jobs.row(P, 102);
        // The added version 102 runs from 2024-01-01 to 2024-02-29, the day before the old start
        // in a leap year. Its source version is 101 and its status is '2', while 101 keeps status
        // '1'.
        assertEquals("2024-01-01 2024-02-29 101 2 1", added.getString("bsed") + " " + added.getString("bsled") + " "
                + added.getLong("sourcevid") + " " + added.getString("datastatus") + " " + Jobs.row(P, 101).getString("datastatus"));
        DynamicObject line = Jobs.row("hbpm_reportingrelation", 1);
        // The sys line keeps its own start and parent.
        assertEquals("2024-03-01 300", line.getString("bsed") + " " + line.getLong("parent.id"));
        // Every stored version takes the new first start date.
        Jobs.rows(P).forEach(version -> assertEquals("2024-01-01", version.getString("firstbsed")));
        // The data row handed back is marked as added and now carries id 102.
        assertTrue(runner.getData()[0].getBoolean("isadd"));
        assertEquals(102, runner.getData()[0].getLong("id"));
        assertTrue(Jobs.rows("hbpm_positionchangelog").isEmpty());
        DynamicObject position = Jobs.row(P, 100);
        // Row 100 keeps its start and its empty end.
        assertEquals("2024-03-01 null", position.getString("bsed") + " " + position.getString("bsled"));
    }

    @Test
    void anEarlierStartWithNewDataReplacesTheVersionItCorrects() {
        revise(row(100, "") + "," + row(101, ""), row(101, ",bsed:'2024-01-01',firstbsed:'2024-01-01',name:'New'"));
        // With a new name as well, version 101 turns to '2' and the added 102 to '1'. Row 100
        // takes the new name.
        assertEquals("2 1 New", Jobs.row(P, 101).getString("datastatus") + " " + Jobs.row(P, 102).getString("datastatus") + " "
                + Jobs.row(P, 100).getString("name"));
    }

    @Test
    void aCorrectionOfAnOlderVersionIsLoggedOnly() {
        // Version 101 is expired and ends on 2024-05-31. Versions 100 and 103 start the next day.
        String older = ",datastatus:'2',bsled:'2024-05-31'";
        revise(row(100, ",bsed:'2024-06-01'") + "," + row(101, older) + "," + row(103, ",bsed:'2024-06-01'"),
                row(101, older + ",name:'New'"));
        // Correcting the older version writes one change log. Row 100 keeps its name, and nothing
        // is written to the sync log or to bos_position.
        assertEquals(1, Jobs.rows("hbpm_positionchangelog").size());
        assertEquals("P100", Jobs.row(P, 100).getString("name"));
        assertTrue(Jobs.rows("hbpm_possynclog").isEmpty());
        assertTrue(Jobs.rows("bos_position").isEmpty());
    }
}
