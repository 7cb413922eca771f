/*
 * Checks the start-date (bsed) and end-date (bsled) rules of save, revise, reviseimport and
 * futuremodify on hbpm_positionhr. Each test compares the full list of messages from one job run.
 * Rows are either new positions without ids (pos) or stored versions of the form ver builds.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hbpm.Jobs;

/**
 * The date rules of save, revise, reviseimport and futuremodify.
 */
class DateRulesTest {

    /**
     * Read once when the class loads, in the ISO yyyy-MM-dd form that LocalDate.toString gives.
     * Expected messages and rows dated today then carry the same text.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * An empty store string yields an empty store object. The data rows are joined with commas
     * into the data array.
     */
    private static List<String> run(String op, String store, String... data) {
        return Jobs.messages(Jobs.run("{user:1,entity:'hbpm_positionhr',operation:'" + op + "',store:{" + store
                + "},data:[" + String.join(",", data) + "]}"));
    }

    /** A new position Pn with the extra fields. */
    private static String pos(int n, String extra) {
        // Has no id, so the operation treats the row as a new position.
        return "{number:'P" + n + "',name:'P" + n + "'" + extra + "}";
    }

    /** Version id of position boid (number P+boid), expired 2024-01-01..2024-06-30. */
    private static String ver(int id, int boid, String extra) {
        // The extra fields come after the fixed bsed and bsled. The reviseimport cases give their
        // own bsed, bsled or a null bsled there, and their expected messages show that the later
        // key is the one read.
        return "{id:" + id + ",boid:" + boid + ",number:'P" + boid + "',name:'P" + boid
                + "',enable:'1',datastatus:'2',bsed:'2024-01-01',bsled:'2024-06-30'" + extra + "}";
    }

    @Test
    void saveRefusesBsedAfterTodayOnly() {
        // P100 dated 2099 is refused, while P101 dated exactly today passes, so today itself is
        // still allowed.
        assertEquals(asList("0: P100：生效日期不能晚于“" + TODAY + "”，请修改。"),
                run("save", "", pos(100, ",bsed:'2099-01-01'"), pos(101, ",bsed:'" + TODAY + "'")));
    }

    @Test
    void saveChecksTheRowsAfterOneWithoutBsed() {
        // P100 has no bsed and draws no message, yet P101 after it is still checked and refused.
        assertEquals(asList("1: P101：生效日期不能晚于“" + TODAY + "”，请修改。"),
                run("save", "", pos(100, ""), pos(101, ",bsed:'2099-01-01'")));
    }

    @Test
    void saveRefusesBsedBeforeAdminOrgFirstBsed() {
        // P100 starts on the org's first date and passes, while P101 starts one day earlier and is
        // refused, so the bound is inclusive.
        String org = ",adminorg:{id:10,name:'A10',firstbsed:'2024-02-01',org:{id:1}}";
        assertEquals(asList("1: P101：生效日期应晚于或等于行政组织“A10”的首次生效日期“2024-02-01”，请修改。"),
                run("save", "", pos(100, ",bsed:'2024-02-01'" + org), pos(101, ",bsed:'2024-01-31'" + org)));
    }

    @Test
    void saveRefusesBsedBeforeEffectiveParentFirstBsedOrElseItsBsed() {
        // Parent 200 is in force (status '1') and gives firstbsed, while parent 201 gives only
        // bsed. Both refusals quote 2024-03-01, so bsed stands in when firstbsed is absent.
        String parent = ",parent:{id:200,number:'P200',datastatus:'1',firstbsed:'2024-03-01'}";
        assertEquals(asList("1: P101：生效日期应晚于或等于上级岗位的生效日期“2024-03-01”，请修改。",
                        "2: P102：生效日期应晚于或等于上级岗位的生效日期“2024-03-01”，请修改。"),
                run("save", "", pos(100, ",bsed:'2024-03-01'" + parent), pos(101, ",bsed:'2024-02-29'" + parent),
                        pos(102, ",bsed:'2024-02-29',parent:{id:201,number:'P201',datastatus:'1',bsed:'2024-03-01'}")));
    }

    @Test
    void saveRefusesBsedBeforePendingParentFirstBsedOrElseItsFutureBsed() {
        // A parent with status '0' is pending and draws a different message. P102's pending parent
        // has only bsed 2099-01-01, and that is the date quoted.
        String parent = ",parent:{id:200,number:'P200',datastatus:'0',firstbsed:'2024-03-01'}";
        String text = "：上级岗位为未来生效数据，新增岗位的生效日期需晚于等于上级岗位的生效日期“";
        assertEquals(asList("1: P101" + text + "2024-03-01”。", "2: P102" + text + "2099-01-01”。"),
                run("save", "", pos(100, ",bsed:'2024-03-01'" + parent), pos(101, ",bsed:'2024-02-29'" + parent),
                        pos(102, ",bsed:'2024-02-29',parent:{id:201,number:'P201',datastatus:'0',bsed:'2099-01-01'}")));
    }

    @Test
    void saveRefusesBsedBeforeCollaboratingTargetFirstBsed() {
        // The collaborating target comes from an entryentity row. Its firstbsed of 2024-05-01
        // admits P100 on that day and refuses P101 on 2024-04-30.
        String line = ",entryentity:[{reporttype:{id:1,name:'R1'},targetpos:{id:300,name:'P300',firstbsed:'2024-05-01'}}]";
        assertEquals(asList("1: P101：生效日期应晚于或等于汇报岗位“P300”的首次生效日期“2024-05-01”，请修改。"),
                run("save", "", pos(100, ",bsed:'2024-05-01'" + line), pos(101, ",bsed:'2024-04-30'" + line)));
    }

    @Test
    void reviseRefusesAChangedEndDay() {
        // Both versions are stored and sent back. Only P200 arrives with bsled 2024-07-31, and the
        // message quotes the stored 2024-06-30.
        assertEquals(asList("1: P200：失效日期不允许修改，应为“2024-06-30”。"),
                run("revise", "hbpm_positionhr:[" + ver(101, 100, "") + "," + ver(201, 200, "") + "]",
                        ver(101, 100, ""), ver(201, 200, ",bsled:'2024-07-31'")));
    }

    @Test
    void reviseImportRefusesBsedBeforeFirstBsed() {
        // Both rows clear bsled, and P200 starts one day before its firstbsed of 2024-02-01.
        assertEquals(asList("1: P200：生效日期不能早于岗位的首次生效日期“2024-02-01”，请修改。"),
                run("reviseimport", "", ver(101, 100, ",bsed:'2024-02-01',bsled:null,firstbsed:'2024-02-01'"),
                        ver(201, 200, ",bsed:'2024-01-31',bsled:null,firstbsed:'2024-02-01'")));
    }

    @Test
    void reviseImportRefusesVersionsNotInForceToday() {
        String text = "：只能修订当前生效的岗位版本，该版本的生效期间为“";
        // P100's version runs from 2024-01-01 to 2099-12-31, covers today and passes. P300 starts
        // in 2099 with no end, so the period is printed with an empty end “”.
        assertEquals(asList("1: P300" + text + "2099-01-01”至“”。"),
                run("reviseimport", "", ver(101, 100, ",bsled:'2099-12-31'"), ver(301, 300, ",bsed:'2099-01-01',bsled:null")));
    }

    @Test
    void futureModifyRefusesNonFutureDataAndBsedNotAfterEffectingVersion() {
        // v is an unclosed prefix. Each data row finishes it with its status digit and the rest of
        // the row.
        String v = "{boid:100,number:'P100',datastatus:'";
        // Only the second row, whose status '1' marks data already in force, is refused. The
        // pending first row draws no message.
        assertEquals(asList("1: P100：只有待生效的岗位数据才能修改未来数据。"),
                run("futuremodify", "hbpm_positionhr:[" + Jobs.position(100, "") + "]", v + "0',id:101,bsed:'2024-01-02'}",
                        v + "1',id:103,bsed:'2024-02-01'}"));
    }
}
