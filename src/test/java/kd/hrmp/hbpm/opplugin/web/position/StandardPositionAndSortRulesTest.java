/*
 * Runs standard-position saves, a confirmchange, and position sort saves through Jobs. Small
 * string builders produce the rows: sp, orgs and org for standard positions, and future and entry
 * for sorting. The save tests pair a faulty row with a passing one and compare the exact message
 * list. The sort tests check whether the stored position indexes moved.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.hrmp.hbpm.Jobs;

/**
 * Standard positions (save and the operations that publish change messages) and the position sort bill.
 */
class StandardPositionAndSortRulesTest {

    private static OperationResult run(String entity, String operation, String store, String... data) {
        return Jobs.run("{user:1,entity:'" + entity + "',operation:'" + operation + "',store:{" + store + "},data:["
                + String.join(",", data) + "]}");
    }

    /** A standard position of org 10 for admin org 20, effective since 2024, with the extra fields given (later keys win). */
    private static String sp(long id, String extra) {
        // extra is appended after the defaults, including the default applicable org 5. A repeated
        // key such as org or applicableorgentity in extra therefore replaces the default, as the
        // sp comment says.
        return "{id:" + id + ",boid:" + id + ",number:'S" + id + "',name:'S" + id + "',enable:'1',datastatus:'1',"
                + "bsed:'2024-01-01',org:{id:10},adminorg:{id:20,name:'A20'},isstandardpos:'1'" + orgs(org(5, "1")) + extra + "}";
    }

    private static String orgs(String... rows) {
        return ",applicableorgentity:[" + String.join(",", rows) + "]";
    }

    private static String org(long id, String enable) {
        return "{applicableorg:{id:" + id + ",name:'O" + id + "',enable:'" + enable + "'}}";
    }

    private static OperationResult save(String store, String... data) {
        return run("hbpm_stposition", "save", store, data);
    }

    @Test
    void applicableOrgRowsWithoutOrgAreDroppedAndNoOrgOnlyWarns() {
        // S1's only applicable org has id 0 and is dropped, leaving 0 rows and a warning that
        // still lets the save succeed. S2 keeps its org 5, so it ends with 1 row.
        OperationResult result = save("", sp(1, orgs("{applicableorg:{id:0}}")), sp(2, orgs("{applicableorg:{id:0}}", org(5, "1"))));
        assertTrue(result.isSuccess(), Jobs.messages(result)::toString);
        assertEquals(singletonList("0: S1：检测到您未设置适用组织范围，该标准岗位将不被任何行政组织使用，确定保存？"), Jobs.messages(result));
        assertEquals(asList(0, 1), Jobs.rows("hbpm_stposition").stream()
                .map(row -> row.getDynamicObjectCollection("applicableorgentity").size()).collect(toList()));
    }

    @Test
    void repeatedApplicableOrgIsReported() {
        // Org 5 appears three times in S1, so two messages are expected, one for each repeat after
        // the first. Org 6 and S2 raise none.
        OperationResult result = save("", sp(1, orgs(org(5, "1"), org(6, "1"), org(5, "1"), org(5, "1"))), sp(2, orgs(org(5, "1"))));
        assertEquals(asList("0: S1：行政组织“O5”重复添加，请修改。", "0: S1：行政组织“O5”重复添加，请修改。"), Jobs.messages(result));
    }

    @Test
    void creatingOrgMayNotChange() {
        // Stored S1 belongs to org 10 and the batch moves it to 11; S2 is unchanged.
        OperationResult result = save("hbpm_stposition:[" + sp(1, "") + "," + sp(2, "") + "]", sp(1, ",org:{id:11}"), sp(2, ""));
        assertEquals(singletonList("0: S1：创建组织不允许变更。"), Jobs.messages(result));
    }

    @Test
    void futureEffectiveDateIsRefused() {
        OperationResult result = save("", sp(1, ",bsed:'2099-01-01'"), sp(2, ""));
        assertEquals(singletonList("0: S1：生效日期应早于或等于当前日期，请修改。"), Jobs.messages(result));
    }

    @Test
    void nonStandardPositionIsRefused() {
        // Marking S1 as not standard is expected to be reported as a clash with an existing
        // position of the same number.
        OperationResult result = save("", sp(1, ",isstandardpos:'0'"), sp(2, ""));
        assertEquals(singletonList("0: S1：已存在编码为“S1”的岗位数据，不能创建相同编码的标准岗位。"), Jobs.messages(result));
    }

    @Test
    void adminOrgNeedsPermissionUnlessTheUserHasNoGrants() {
        String other = sp(2, ",adminorg:{id:30,name:'A30'}");
        // User 1 is granted only admin org 20, so S2, which uses 30, is refused.
        OperationResult limited = save("perm_adminorg:[{id:1,user:1,adminorg:{id:20}},{id:2,user:2,adminorg:{id:30}}]", sp(1, ""), other);
        assertEquals(singletonList("1: S2：无行政组织“A30”的岗位权限，请修改。"), Jobs.messages(limited));
        // Now only user 2 has a grant, and user 1, who has none, may save both rows.
        OperationResult all = save("perm_adminorg:[{id:2,user:2,adminorg:{id:20}}]", sp(1, ""), other);
        assertTrue(all.isSuccess(), Jobs.messages(all)::toString);
    }

    @Test
    void changeMarksTheMessageOfANewRecord() {
        OperationResult result = run("hbpm_stposition", "confirmchange", "hbpm_stposition:[" + sp(1, "") + "]",
                "{number:'S9',name:'S9',org:{id:10}}");
        assertTrue(result.isSuccess(), Jobs.messages(result)::toString);
        // The new S9 follows stored row 1 as id 2. Its message has no before version (0), aftervid
        // 2, newadd true, and is sent.
        assertEquals(asList("2 0 2 true true"), Jobs.rows("hbpm_changemsg").stream()
                .map(row -> row.getLong("boid") + " " + row.getLong("beforevid") + " " + row.getLong("aftervid") + " "
                        + row.getBoolean("newadd") + " " + row.getBoolean("sent")).collect(toList()));
    }

    /** A future version of position boid. */
    private static String future(long boid) {
        // The id is "1" written before the boid digits, so boid 2 gives id 12. The version is
        // pending and starts far ahead.
        return ",{id:1" + boid + ",boid:" + boid + ",number:'P" + boid + "',name:'P" + boid + "',datastatus:'0',bsed:'2099-01-01'}";
    }

    private static OperationResult sort(String store, String... entries) {
        // Positions 1 and 2 are always stored with indexes 1 and 2. The store argument adds rows
        // after them and must begin with a comma.
        return run("hbpm_positionsort", "save", "hbpm_positionhr:[" + Jobs.position(1, ",index:1") + ","
                + Jobs.position(2, ",index:2") + store + "]", "{entryentity:[" + String.join(",", entries) + "]}");
    }

    private static String entry(long position, int index, long adminorg) {
        return "{position:{id:" + position + ",index:" + index + "},adminorg:{id:" + adminorg + "}}";
    }

    private static List<Integer> indexes() {
        return asList(Jobs.row("hbpm_positionhr", 1).getInt("index"), Jobs.row("hbpm_positionhr", 2).getInt("index"));
    }

    @Test
    void sortPassesOnOnlyThePositionsWhoseIndexChanged() {
        // Position 2 has a future version, but its index stays 2, so only position 1 is expected
        // to be passed on.
        OperationResult result = sort(future(2), entry(1, 5, 20), entry(2, 2, 20));
        assertTrue(result.isSuccess(), Jobs.messages(result)::toString);
        assertEquals(asList(5, 2), indexes());
    }

    @Test
    void nestedRefusalMakesTheSortFailWithItsMessagesJoined() {
        // Both positions have future versions and both indexes change. The expected result is one
        // failure at index -1 that joins both texts, with the indexes left unchanged.
        OperationResult result = sort(future(1) + future(2),
                entry(1, 5, 20), entry(2, 6, 20));
        assertFalse(result.isSuccess());
        assertEquals(singletonList("-1: P1：岗位“P1”已存在生效日期为“2099-01-01”的未来版本，不能再次变更。"
                + "P2：岗位“P2”已存在生效日期为“2099-01-01”的未来版本，不能再次变更。"), Jobs.messages(result));
        assertEquals(asList(1, 2), indexes());
    }

    @Test
    void sortRowsMustShareOneAdminOrg() {
        // The third entry uses admin org 30 while the others use 20.
        OperationResult result = sort("", entry(1, 5, 20), entry(2, 6, 20), entry(2, 6, 30));
        assertEquals(singletonList("0: 只能对同一组织下的岗位进行排序，请重新选择。"), Jobs.messages(result));
    }
}
