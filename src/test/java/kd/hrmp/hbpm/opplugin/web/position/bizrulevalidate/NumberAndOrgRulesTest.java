/*
 * Checks the save, confirmchange, importdata and enable rules on hbpm_positionhr. They cover
 * duplicate numbers, the admin and business orgs, user permissions, a disabled parent, the job
 * scheme, the city's country and platform positions. Most tests compare the message list of one
 * run. The last test builds an OperationRunner with Jobs.runner so it can also read the option
 * variables the save leaves behind.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.OperationRunner;
import kd.hrmp.hbpm.Jobs;

/**
 * Numbers, organizations, permissions, jobs and places of positions.
 */
class NumberAndOrgRulesTest {

    /**
     * Shared by run and by the runner-based test, which needs the same job string.
     */
    private static String json(String op, String store, String... data) {
        return "{user:1,entity:'hbpm_positionhr',operation:'" + op + "',store:{" + store + "},data:["
                + String.join(",", data) + "]}";
    }

    private static List<String> run(String op, String store, String... data) {
        return Jobs.messages(Jobs.run(json(op, store, data)));
    }

    /** A new position Pn starting 2024-01-01 with the extra fields. */
    private static String pos(int n, String extra) {
        // Has no id, so the row is a new position.
        return "{number:'P" + n + "',name:'P" + n + "',bsed:'2024-01-01'" + extra + "}";
    }

    /** A new position Pn under admin org id with business org org. */
    private static String inOrg(int n, int adminorg, int org) {
        // Names the admin org A plus its id and the business org O plus its id, which is how the
        // permission messages name them.
        return pos(n, ",adminorg:{id:" + adminorg + ",name:'A" + adminorg + "',org:{id:" + org + ",name:'O" + org + "'}}");
    }

    @Test
    void saveRefusesANumberOfAnotherFutureStandardOrEffectingPosition() {
        // The stored rows are as follows. P100 has a future version starting 2099. P200 is a
        // standard position in hbpm_stposition. P300 has a version with status '1'. P400 has a
        // version with status '2'. P500 has only a version with status '2'.
        String store = "hbpm_positionhr:[{id:100,boid:100,number:'P100',datastatus:'0',bsed:'2099-01-01'},"
                + Jobs.position(300, "") + ",{id:301,boid:300,number:'P300',datastatus:'1'}," + Jobs.position(400, "") + ",{id:401,boid:400,number:'P400',datastatus:'2'},"
                + "{id:500,boid:500,number:'P500',datastatus:'2'}],"
                + "hbpm_stposition:[{id:200,boid:200,number:'P200',isstandardpos:true,datastatus:'2'}]";
        // P400 passes because its row carries id and boid 400, the stored position itself. P500
        // passes because only a status-'2' version holds its number. The other three are refused,
        // each with its own message.
        assertEquals(asList("0: P100：岗位编码与2099-01-01生效的岗位编码相同，请修改。", "1: P200：相同的标准岗位编码存在，请修改。",
                        "2: P300：相同的岗位编码存在，请修改。"),
                run("save", store, pos(100, ""), pos(200, ""), pos(300, ""), pos(400, ",id:400,boid:400"), pos(500, "")));
    }

    @Test
    void importAndConfirmChangeKeepTheAdminOrgOfAStoredPosition() {
        // Both stored positions sit under admin org A10.
        String org = ",adminorg:{id:10,name:'A10'}";
        String store = "hbpm_positionhr:[" + Jobs.position(100, org) + "," + Jobs.position(200, org) + "]";
        String moved = "0: P100：岗位“P100”已存在，不允许修改行政组织，原行政组织为“A10”。";
        // Moving P100 to org 20 is refused with the old org named. P200 is unchanged and P300 is
        // not stored, so neither draws a message.
        assertEquals(asList(moved), run("confirmchange", store, Jobs.position(100, ",adminorg:{id:20}"),
                Jobs.position(200, org), Jobs.position(300, "")));
        // importdata refuses the same move even when the new org brings a business org.
        assertEquals(asList(moved), run("importdata", store, Jobs.position(100, ",adminorg:{id:20,org:{id:1}}")));
    }

    @Test
    void saveRefusesVirtualOrNotAllowingAdminOrgsAndAMissingBusinessOrg() {
        // P100 sits in a virtual org, and the classification of P101's org forbids positions.
        // P102's org has no business org. P103's classification allows positions, so it passes.
        assertEquals(asList("0: P100：行政组织“A10”为虚拟组织，不能创建岗位，请修改。",
                        "1: P101：行政组织“A11”的组织分类“C1”不允许创建岗位，请修改。", "2: P102：业务组织不能为空，请检查行政组织的业务组织。"),
                run("save", "", pos(100, ",adminorg:{id:10,name:'A10',isvirtual:true,org:{id:1}}"),
                        pos(101, ",adminorg:{id:11,name:'A11',otclassify:{name:'C1',allowposition:false},org:{id:1}}"),
                        pos(102, ",adminorg:{id:12,name:'A12'}"),
                        pos(103, ",adminorg:{id:13,otclassify:{name:'C2',allowposition:true},org:{id:1}}")));
    }

    @Test
    void saveRefusesOrgsTheUserHasNoPermissionOn() {
        // User 1 holds admin org 10 and business org 1. Admin org 11 is granted only to user 2, so
        // P101 is refused, and business org 2 is granted to no one, so P102 is refused.
        String store = "perm_adminorg:[{user:1,adminorg:{id:10}},{user:2,adminorg:{id:11}}],perm_org:[{user:1,org:{id:1}}]";
        assertEquals(asList("1: P101：无行政组织“A11”的岗位权限，请修改。", "2: P102：无业务组织“O2”的岗位权限，请修改。"),
                run("save", store, inOrg(100, 10, 1), inOrg(101, 11, 1), inOrg(102, 10, 2)));
    }

    @Test
    void enableRefusesADisabledParent() {
        // %s is filled with the parent's enable flag: P200 gets a disabled parent and P400 an
        // enabled one.
        String row = ",enable:'0',adminorg:{id:11,enable:'1'},parent:{id:300,name:'P300',enable:'%s'}";
        assertEquals(asList("0: P200：岗位“P200”的上级岗位“P300”已禁用，请重新选择上级岗位。"),
                run("enable", "", Jobs.position(200, String.format(row, "0")), Jobs.position(400, String.format(row, "1"))));
    }

    @Test
    void saveRefusesAMissingOrForeignJobScheme() {
        // Job 1 lists schemes 1 and 2. P100 names none and P101 names 3, so both are refused,
        // while P102 names 2 and passes. P103 names no scheme yet draws no message; its job 2
        // lists a single scheme.
        String job = ",job:{id:1,jobscm:[{fbasedataid_id:1},{fbasedataid_id:2}]}";
        assertEquals(asList("0: P100：请填写职位体系方案。", "1: P101：职位体系方案不在职位关联范围内。"),
                run("save", "", pos(100, job), pos(101, job + ",jobscm:{id:3}"), pos(102, job + ",jobscm:{id:2}"),
                        pos(103, ",job:{id:2,jobscm:[{fbasedataid_id:1}]}")));
    }

    @Test
    void saveRefusesACityOfAnotherCountry() {
        // P101's city belongs to the same country and passes. P102's city carries no country at
        // all and also passes.
        assertEquals(asList("0: P100：城市“T5”不属于国家/地区“C1”，请修改。"),
                run("save", "", pos(100, ",countryregion:{id:1,name:'C1'},city:{id:5,name:'T5',countryregion:{id:2}}"),
                        pos(101, ",countryregion:{id:1},city:{id:6,countryregion:{id:1}}"),
                        pos(102, ",countryregion:{id:1},city:{id:7}")));
    }

    @Test
    void saveRefusesAnAdminOrgWithAPendingDisable() {
        // The stored admin-org versions are matched by boid, as the data rows carry other ids (12
        // and 20 against 11 and 21). Org 10 has a pending disable dated 2099-01-01, and the
        // message quotes that date. Org 20 stays enabled.
        String store = "hbpm_adminorg:[{id:11,boid:10,datastatus:'0',enable:'0',disabledate:'2099-01-01'},"
                + "{id:21,boid:20,datastatus:'0',enable:'1'}]";
        assertEquals(asList("0: P100：行政组织将在2099-01-01停用，不能在该组织下新设岗位，请修改。"),
                run("save", store, pos(100, ",adminorg:{id:12,boid:10,org:{id:1}}"),
                        pos(101, ",adminorg:{id:20,boid:20,org:{id:1}}")));
    }

    @Test
    void saveChecksNumbersAgainstPlatformPositionsUnlessTheSyncIsOff() {
        // Platform position 900 uses number P100 and is linked to HR position 500, 901 uses P200
        // with no link, and 902 uses P301 linked to stored position 300.
        String store = "hbpm_positionhr:[" + Jobs.position(300, "") + "],bos_position:[{id:900,number:'P100',"
                + "hrposition:{id:500}},{id:901,number:'P200'},{id:902,number:'P301',hrposition:{id:300}}]";
        // The third row is stored position 300 renumbered P301, the number of its own platform
        // position, so it passes.
        String[] data = {pos(100, ""), pos(200, ""), Jobs.position(300, ",number:'P301'")};
        OperationRunner runner = Jobs.runner(json("save", store, data));
        assertEquals(asList("0: P100：平台岗位编码“P100”已被其他岗位使用，请修改。"), Jobs.messages(runner.run()));
        // The unlinked platform number P200 is recorded with its id 901 as JSON text.
        assertEquals("{\"P200\":901}", runner.getOption().getVariableValue("unitPositionMap"));
        // No row is left in the error ids, written as an empty JSON array.
        assertEquals("[]", runner.getOption().getVariableValue("errorIds"));
        // With disablesyncbospos set, the platform check is skipped, nothing is refused and no map
        // is set.
        runner = Jobs.runner(json("save", store + ",hbpm_sysparam:[{disablesyncbospos:true}]", data));
        assertEquals(emptyList(), Jobs.messages(runner.run()));
        assertNull(runner.getOption().getVariableValue("unitPositionMap"));
    }
}
