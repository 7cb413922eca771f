/*
 * Checks when disable and confirmchange refuse a position because of its enabled or future
 * sub-positions or its employees, with the hbpm_positionhr and hrpi_depemp rows set up in the
 * store. It also checks how save spreads a row's error to the sub-positions below it in the batch.
 * Parent links are built with sub and carry the parent's id and number.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hbpm.Jobs;

/**
 * Sub-positions and employees on disable and confirmchange, and the spread of errors to
 * sub-positions on save.
 */
class SubPositionRulesTest {

    private static final String HAS_SUB = "禁用失败，岗位有已启用的下级岗位。";

    /**
     * Takes an option object as well, so the last test can pass errorIds to the save.
     */
    private static List<String> run(String op, String option, String store, String... data) {
        return Jobs.messages(Jobs.run("{user:1,entity:'hbpm_positionhr',operation:'" + op + "',option:{" + option
                + "},store:{" + store + "},data:[" + String.join(",", data) + "]}"));
    }

    private static String stored(String... positions) {
        return "hbpm_positionhr:[" + String.join(",", positions) + "]";
    }

    private static String pos(int n, String extra) {
        return Jobs.position(n, extra);
    }

    /** Pn under Pparent. */
    private static String sub(int n, int parent) {
        // Links to the parent by id and by number P plus the parent id.
        return pos(n, ",parent:{id:" + parent + ",number:'P" + parent + "'}");
    }

    @Test
    void disablePassesAChainDisabledBottomUpInOneBatch() {
        // Positions 100, 200 and 300 form a chain, and each is both stored and sent. Disabling
        // them all at once passes, and every stored row ends with enable '0'.
        String[] chain = {pos(100, ""), sub(200, 100), sub(300, 200)};
        assertEquals(emptyList(), run("disable", "", stored(chain), chain));
        Jobs.rows("hbpm_positionhr").forEach(row -> assertEquals("0", row.getString("enable")));
    }

    @Test
    void disableRefusesAParentWhoseEnabledSubStaysOutsideTheBatch() {
        // P200 is refused because its enabled sub P300 is not in the batch, and P100 is refused as
        // well. P400 is already disabled.
        String store = stored(pos(100, ""), sub(200, 100), sub(300, 200),
                pos(400, ",enable:'0',parent:{id:100}"));
        assertEquals(asList("0: P100：" + HAS_SUB, "1: P200：" + HAS_SUB),
                run("disable", "", store, pos(100, ""), sub(200, 100)));
    }

    @Test
    void disableRefusesFutureVersionsOfThePositionAndOfItsSubs() {
        // P200 has a future version dated 2099-01-01, and P300 is a future sub of P100 starting
        // 2099-02-01.
        String store = stored(pos(100, ""), sub(200, 100),
                "{id:201,boid:200,number:'P200',name:'P200',datastatus:'0',bsed:'2099-01-01',parent:{id:100}}",
                pos(300, ",datastatus:'0',bsed:'2099-02-01',parent:{id:100}"));
        String text = "0: P100：P100：存在未来%s生效的下级岗位，不允许禁用。";
        // P200 is refused for its own future data. P100 draws one message for each future sub
        // date, the first from P200's future version and the second from P300.
        assertEquals(asList("1: P200：“P200”有未来2099-01-01的待生效数据，需要将未来生效的数据撤销后才可禁用。",
                        String.format(text, "2099-01-01"), String.format(text, "2099-02-01")),
                run("disable", "", store, pos(100, ""), sub(200, 100)));
    }

    @Test
    void confirmChangeRefusesDisablingAPositionWithAnEnabledSubOutsideTheBatch() {
        String store = stored(pos(100, ""), sub(200, 100), pos(300, ""), sub(400, 300));
        // P400 is sent disabled under P300, so disabling P300 passes. P200 stays outside the
        // batch, so P100 is refused.
        assertEquals(asList("0: P100：" + HAS_SUB), run("confirmchange", "", store, pos(100, ",enable:'0'"),
                pos(300, ",enable:'0'"), pos(400, ",enable:'0',parent:{id:300}")));
    }

    @Test
    void positionsWithEmployeesCannotBeDisabled() {
        // Both positions have an employee row.
        String store = stored(pos(100, ""), pos(200, "")) + ",hrpi_depemp:[{position:{id:100}},{position:{id:200}}]";
        // confirmchange refuses only P100, the one sent disabled. P200 is sent unchanged.
        assertEquals(asList("0: P100：岗位有在职人员，不允许禁用。"),
                run("confirmchange", "", store, pos(100, ",enable:'0'"), pos(200, "")));
        assertEquals(asList("0: P200：岗位有在职人员，不允许禁用。"), run("disable", "", store, pos(200, "")));
    }

    @Test
    void saveSpreadsAnErrorToTheSubPositionsInTheBatch() {
        // P100 is refused as a standard-position number, and the error passes down to P200 and
        // then to P300. P400 has no parent and is not touched.
        assertEquals(asList("0: P100：已存在编码为“P100”的标准岗位数据，不能创建相同编码的岗位。",
                        "1: P200：上级岗位“P100”有错误信息，请检查。", "2: P300：上级岗位“P200”有错误信息，请检查。"),
                run("save", "", "", pos(100, ",isstandardpos:'1'"), sub(200, 100), sub(300, 200), pos(400, "")));
    }

    @Test
    void saveRefusesTheErrorIdsOfTheOptionAndTheirSubs() {
        // errorIds is JSON text listing id 100. P100 is refused with the parent-missing message
        // and its sub P200 with the parent-has-errors message, while P300 passes.
        assertEquals(asList("0: P100：上级岗位不存在。", "1: P200：上级岗位“P100”有错误信息，请检查。"),
                run("save", "errorIds:'[100]'", "", pos(100, ""), sub(200, 100), pos(300, "")));
    }
}
