/*
 * Checks importdata and reviseimport of hbpm_positionhr against the template settings held per
 * business org in hbpm_sysparam and against the rows of hbpm_positiontpl. The tests cover when a
 * template must be given, must be left empty or is out of its scope. They also cover which field
 * values are taken from the template, kept from the row or refused. Every run carries FIELDS, the
 * template-controlled fields, in its store.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hrmp.hbpm.Jobs;

/**
 * Position import (and revise import) against the position-template settings of the admin org.
 */
class TemplateImportRulesTest {

    private static final String OFF = "检测到对应行政组织下的岗位无需通过模板创建，请清空岗位模板数据。";
    private static final String NEED = "检测到对应行政组织下的岗位需通过模板创建，请填写岗位模板。";
    private static final String OUT = "检测到对应行政组织不在填写的岗位模板适用范围内，请检查行政组织与岗位模板的值是否正确。";
    /**
     * %s takes the names of the refused fields, joined by “、” when there are several.
     */
    private static final String LOCKED = "岗位模板“模板A”的“%s” 为已定义的不可修改的字段，需和岗位模板保持一致。导入时无需填写，系统将自动按照岗位模板值导入";
    private static final String FIELDS = "hbpm_positiontplfield:[{id:1,number:'job'},{id:2,number:'description'},{id:3,number:'jobgraderange'}]";
    /**
     * Left unclosed, so a test can add scope entries before the closing brace. Template 7 holds
     * job 500, description 'tpl', grade range 80, lowest grade 60 and highest grade 70.
     */
    private static final String TPL = "{id:7,number:'T7',name:'模板A',enable:'1',job:{id:500},description:'tpl',"
            + "jobgraderange:{id:80},lowjobgrade:{id:60},highjobgrade:{id:70}";
    private static final String WITH_TPL = ",positiontpl:{id:7}";
    /** Stored values of the template-controlled fields of an existing position. */
    private static final String STORED = ",adminorg:{id:20,org:{id:10}},positiontpl:{id:7},job:{id:400},description:'db',"
            + "jobgraderange:{id:80},lowjobgrade:{id:61},highjobgrade:{id:69}";

    /**
     * open switches the template library on. radio and editable are passed through as the text of
     * radiogroupfield and modifyfieldrange.
     */
    private static String param(long org, boolean open, String radio, String editable) {
        return "{id:" + org + ",org:{id:" + org + "},openpositiontpl:" + open + ",radiogroupfield:'" + radio
                + "',modifyfieldrange:'" + editable + "'}";
    }

    /** A new position of the admin org given (its inner JSON), with the extra fields given. */
    private static String row(int n, String adminorg, String extra) {
        return "{number:'P" + n + "',name:'P" + n + "',adminorg:{" + adminorg + "}" + extra + "}";
    }

    /** An admin org's inner JSON: its id and its business org. */
    private static String org(long adminorg, long org) {
        return "id:" + adminorg + ",org:{id:" + org + "}";
    }

    private static OperationResult run(String operation, String store, String... data) {
        return Jobs.run("{user:1,entity:'hbpm_positionhr',operation:'" + operation + "',store:{" + FIELDS + "," + store
                + "},data:[" + String.join(",", data) + "]}");
    }

    @Test
    void templateFilledWhileTemplatesAreOffIsRefused() {
        // Org 10 has the library off, so P1 with a template is refused. P2's business org 11 has
        // no sysparam row, and it is refused the same way. P3 leaves the template empty and
        // passes.
        OperationResult result = run("importdata", "hbpm_sysparam:[" + param(10, false, "1", "") + "],hbpm_positiontpl:[" + TPL + "}]",
                row(1, org(20, 10), WITH_TPL), row(2, org(20, 11), WITH_TPL), row(3, org(20, 11), ""));
        assertEquals(asList("0: P1：" + OFF, "1: P2：" + OFF), Jobs.messages(result));
    }

    @Test
    void emptyTemplateIsRefusedOnlyWhereAnEnabledTemplateCoversTheOrg() {
        // Only P1 is refused: admin org 20 lies in the scope of enabled template 7 and business
        // org 10 has radio '1'. P2's org 30 is outside that scope. P3's business org 11 has radio
        // '2'. Template 8 is disabled.
        OperationResult result = run("importdata", "hbpm_sysparam:[" + param(10, true, "1", "") + "," + param(11, true, "2", "")
                        + "],hbpm_positiontpl:[" + TPL + ",scopeentry:[{adminorg:{id:20}}]},{id:8,name:'B',enable:'0'}]",
                row(1, org(20, 10), ""), row(2, org(30, 10), ""), row(3, org(20, 11), ""));
        assertEquals(singletonList("0: P1：" + NEED), Jobs.messages(result));
    }

    @Test
    void templateIsRefusedWhereOrgCreatesPositionsDirectly() {
        // Radio '2' on org 10 refuses the template for P1. Org 11 with an empty radio lets P2 keep
        // it.
        OperationResult result = run("importdata", "hbpm_sysparam:[" + param(10, true, "2", "") + "," + param(11, true, "", "")
                + "],hbpm_positiontpl:[" + TPL + "}]", row(1, org(20, 10), WITH_TPL), row(2, org(20, 11), WITH_TPL));
        assertEquals(singletonList("0: P1：" + OFF), Jobs.messages(result));
    }

    @Test
    void templateIsRefusedOutsideItsScope() {
        // Org 20 (A!B) is in scope with its subs, and org 40 (A!C) is in scope without them. P1
        // under A!B!X passes, and P2 at org 40 itself passes. P3 under A!C!Y is refused. P4 at
        // A!BC shares only leading text with A!B and is refused. P5 has no path of its own, and
        // stored org 23 at A!B!Z lets it pass.
        String scope = ",scopeentry:[{adminorg:{id:20,structlongnumber:'A!B'},containssub:true},"
                + "{adminorg:{id:40,structlongnumber:'A!C'},containssub:false}]}";
        OperationResult result = run("importdata", "hbpm_sysparam:[" + param(10, true, "1", "") + "],hbpm_positiontpl:[" + TPL + scope
                        + "],hbpm_adminorg:[{id:23,structlongnumber:'A!B!Z'}]",
                row(1, org(21, 10) + ",structlongnumber:'A!B!X'", WITH_TPL), row(2, org(40, 10) + ",structlongnumber:'A!C'", WITH_TPL),
                row(3, org(41, 10) + ",structlongnumber:'A!C!Y'", WITH_TPL), row(4, org(22, 10) + ",structlongnumber:'A!BC'", WITH_TPL),
                row(5, org(23, 10), WITH_TPL));
        assertEquals(asList("2: P3：" + OUT, "3: P4：" + OUT), Jobs.messages(result));
    }

    @Test
    void newPositionTakesLockedFieldsFromTemplateAndKeepsEditableOnes() {
        // modifyfieldrange '2' names field 2, description, as editable. The row's job 501 and
        // lowest grade 61 are therefore replaced by the template's 500 and 60, while 'mine' is
        // kept. The grade range and the highest grade also come from the template.
        OperationResult result = run("importdata", "hbpm_sysparam:[" + param(10, true, "1", "2") + "],hbpm_positiontpl:[" + TPL + "}]",
                row(1, org(20, 10), WITH_TPL + ",job:{id:501},description:'mine',lowjobgrade:{id:61}"));
        assertTrue(result.isSuccess(), Jobs.messages(result)::toString);
        DynamicObject stored = Jobs.rows("hbpm_positionhr").get(0);
        assertEquals(asList(500L, "mine", 80L, 60L, 70L), asList(stored.getLong("job.id"), stored.getString("description"),
                stored.getLong("jobgraderange.id"), stored.getLong("lowjobgrade.id"), stored.getLong("highjobgrade.id")));
    }

    @Test
    void existingPositionKeepsTemplateValuesAndReplacesStoredOnesAndANewRowTakesTheTemplate() {
        // The import gives job 500, the template value, and highest grade 70. It keeps the stored
        // description 'db' and lowest grade 61. New row P2 asks for job 501.
        OperationResult result = run("importdata", "hbpm_sysparam:[" + param(10, true, "1", "") + "],hbpm_positiontpl:[" + TPL
                        + "}],hbpm_positionhr:[" + Jobs.position(1, STORED) + "]",
                Jobs.position(1, STORED.replace("400", "500").replace("69", "70")), row(2, org(20, 10), WITH_TPL + ",job:{id:501}"));
        assertTrue(result.isSuccess(), Jobs.messages(result)::toString);
        DynamicObject stored = Jobs.row("hbpm_positionhr", 1);
        // Stored values that differ from the template are replaced by it: description becomes
        // 'tpl' and the lowest grade 60. P2 is stored with the template's job 500.
        assertEquals(asList(500L, "tpl", 60L, 70L), asList(stored.getLong("job.id"), stored.getString("description"),
                stored.getLong("lowjobgrade.id"), stored.getLong("highjobgrade.id")));
        assertEquals(500L, Jobs.row("hbpm_positionhr", 2).getLong("job.id"));
    }

    @Test
    void existingPositionValueDifferingFromTemplateAndStoreIsRefusedByFieldName() {
        OperationResult result = run("importdata", "hbpm_sysparam:[" + param(10, true, "1", "") + "],hbpm_positiontpl:[" + TPL
                        + "}],hbpm_positionhr:[" + Jobs.position(1, STORED) + "]",
                Jobs.position(1, STORED.replace("400", "401").replace("61", "62").replace("69", "68")));
        assertFalse(result.isSuccess());
        String message = Jobs.messages(result).get(0);
        assertEquals(1, Jobs.messages(result).size());
        // One message names both the job and the grade-range fields. The two names may come in
        // either order, so both orders are accepted.
        assertTrue(message.equals("0: P1：" + String.format(LOCKED, "职位、职等范围"))
                || message.equals("0: P1：" + String.format(LOCKED, "职等范围、职位")), message);
    }

    @Test
    void reviseImportAppliesTheTemplateSettings() {
        // Org 10 has the library off, org 11 has it on with radio '1', and org 12 has it on with
        // radio '2'. The store string stops inside the positionhr array so the rows can be
        // appended.
        String store = "hbpm_sysparam:[" + param(10, false, "1", "") + "," + param(11, true, "1", "") + "," + param(12, true, "2", "")
                + "],hbpm_positiontpl:[" + TPL + ",scopeentry:[{adminorg:{id:20}}]}],hbpm_positionhr:[";
        // P1 has a template under the library switched off. P2 has none although it is in scope.
        // P3 has one for an admin org outside the scope. P4 has one under radio '2'. P5, outside
        // the scope and without a template, passes.
        String[] rows = {Jobs.position(1, ",adminorg:{id:20,org:{id:10}},positiontpl:{id:7}"),
                Jobs.position(2, ",adminorg:{id:20,org:{id:11}}"), Jobs.position(3, ",adminorg:{id:30,org:{id:11}},positiontpl:{id:7}"),
                Jobs.position(4, ",adminorg:{id:20,org:{id:12}},positiontpl:{id:7}"), Jobs.position(5, ",adminorg:{id:30,org:{id:12}}")};
        // The same rows are both stored and sent.
        OperationResult result = run("reviseimport", store + String.join(",", rows) + "]", rows);
        assertEquals(asList("0: P1：" + OFF, "1: P2：" + NEED, "2: P3：" + OUT, "3: P4：" + OFF), Jobs.messages(result));
    }

    @Test
    void reviseImportReplacesStoredValuesAndRefusesValuesDifferingFromBoth() {
        String store = "hbpm_sysparam:[" + param(10, true, "1", "") + "],hbpm_positiontpl:[" + TPL + "}],hbpm_positionhr:["
                + Jobs.position(1, STORED) + "]";
        OperationResult refused = run("reviseimport", store, Jobs.position(1, STORED.replace("61", "62").replace("69", "68")));
        // Lowest grade 62 and highest grade 68 match neither the stored nor the template values,
        // so only the grade-range field is named.
        assertEquals(singletonList("0: P1：" + String.format(LOCKED, "职等范围")), Jobs.messages(refused));
        // Job 500 equals the template value, so the revise passes.
        OperationResult revised = run("reviseimport", store, Jobs.position(1, STORED.replace("400", "500")));
        assertTrue(revised.isSuccess(), Jobs.messages(revised)::toString);
        DynamicObject stored = Jobs.row("hbpm_positionhr", 1);
        // The stored job becomes 500, the description 'tpl' and the lowest grade 60, all taken
        // from the template.
        assertEquals(asList(500L, "tpl", 60L), asList(stored.getLong("job.id"), stored.getString("description"),
                stored.getLong("lowjobgrade.id")));
    }
}
