/*
 * Checks when save, confirmchange and relationchange refuse a parent chain that runs back into
 * itself. Data and stored rows come from Jobs.position, and rel builds the hbpm_reportingrelation
 * rows that add reporting lines of their own.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import kd.hrmp.hbpm.Jobs;

/**
 * The reporting-loop rules of save, confirmchange and relationchange.
 */
class LoopRulesTest {

    private static List<String> run(String op, String store, String... data) {
        return Jobs.messages(Jobs.run("{user:1,entity:'hbpm_positionhr',operation:'" + op + "',store:{" + store
                + "},data:[" + String.join(",", data) + "]}"));
    }

    private static String pos(int n, String extra) {
        return Jobs.position(n, extra);
    }

    private static String rel(int role, int parent, String type, String status) {
        // Makes a line from a role position to a parent position. The tests use the types 'sys'
        // and 'teamup' and the status text given.
        return "{role:{id:" + role + "},parent:{id:" + parent + "},reltype:'" + type + "',datastatus:'" + status + "'}";
    }

    @Test
    void saveRefusesAPositionAsItsOwnParentOnce() {
        // Naming itself as parent gives two messages for the one row, each once: the self-parent
        // refusal and the parent-has-errors message.
        assertEquals(asList("0: P100：上级岗位不能选当前岗位“P100(P100)”。", "0: P100：上级岗位“P100”有错误信息，请检查。"),
                run("save", "", pos(100, ",parent:{id:100,number:'P100'}")));
    }

    @Test
    void saveRefusesTheNewPositionThatClosesALoopByNumber() {
        // Neither row has an id, and each names the other as parent by number. Only the second
        // row, which closes the loop, is refused.
        assertEquals(asList("1: P2：“P2”行政汇报关系成环，请修改上级岗位信息。"),
                run("save", "", "{number:'P1',name:'P1',parent:{number:'P2'}}", "{number:'P2',name:'P2',parent:{number:'P1'}}"));
    }

    @Test
    void confirmChangeReadsTheStoredParentNotAStaleSysLine() {
        // Position 100 is stored under parent 200, while a sys line says it reports to 300. Giving
        // 300 the parent 100 would loop only through that line, so no message means the stored
        // parent is read.
        String store = "hbpm_positionhr:[" + pos(100, ",parent:{id:200}") + "," + pos(200, "") + "," + pos(300, "")
                + "],hbpm_reportingrelation:[" + rel(100, 300, "sys", "1") + "]";
        assertEquals(emptyList(), run("confirmchange", store, pos(300, ",parent:{id:100}")));
    }

    @Test
    void relationChangeIgnoresAdministrativeLoops() {
        // relationchange lets a position be its own parent without a message.
        assertEquals(emptyList(), run("relationchange", "", pos(300, ",parent:{id:300}")));
    }

    /**
     * Runs in its own thread with a ten-second limit, so a walk that never ends fails the test
     * instead of hanging it.
     */
    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void confirmChangePassesALineThatReachesALoopWithoutReturning() {
        // Stored 200 and 300 are each other's parents. P100 joins that loop from outside without
        // being part of it, and passes.
        assertEquals(emptyList(), run("confirmchange", "hbpm_positionhr:[" + pos(200, ",parent:{id:300}") + ","
                + pos(300, ",parent:{id:200}") + "]", pos(100, ",parent:{id:200}")));
    }
}
