/*
 * Runs position-template and template-type operations through Jobs.runner and checks the messages
 * they leave, and sometimes the stored rows. Each test builds one spec string from the user, the
 * entity, the operation, the store rows already present and the data batch, with tpl and type
 * building the rows. Each expected message reads as batch position, then the row's number, then
 * the text, and a row with no entry passed.
 */
package kd.hrmp.hbpm.opplugin.web.position.validate;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.OperationRunner;
import kd.hrmp.hbpm.Jobs;

/**
 * Position templates (save, import, enable) and template types (save).
 */
class TemplateRulesTest {

    /**
     * Org 10 has openpositiontpl true and org 11 has false, while org 12 has no row at all.
     */
    private static final String OPEN = "hbpm_sysparam:[{id:1,org:{id:10},openpositiontpl:true},{id:2,org:{id:11},openpositiontpl:false}]";
    /**
     * Every refused type index expects this text, whether the index repeats in the batch or a
     * stored type already holds it.
     */
    private static final String INDEX = "请按要求填写“排序号”";

    /**
     * The runner is returned unrun so that a test can read its option after the run; store and
     * data are spliced in as raw text.
     */
    private static OperationRunner runner(String entity, String operation, String store, String... data) {
        return Jobs.runner("{user:1,entity:'" + entity + "',operation:'" + operation + "',store:{" + store + "},data:["
                + String.join(",", data) + "]}");
    }

    private static OperationResult run(String entity, String operation, String store, String... data) {
        return runner(entity, operation, store, data).run();
    }

    /** A template of business org org. */
    private static String tpl(long id, String name, long org, String extra) {
        // extra goes in verbatim after org, so it must begin with a comma; id 0 gives the number
        // T0.
        return "{id:" + id + ",number:'T" + id + "',name:'" + name + "',org:{id:" + org + ",name:'O" + org + "'}" + extra + "}";
    }

    private static String type(long id, String extra) {
        // createorg is always 100, which is the only 100 in the string for the ids used here, so
        // the last test can swap it with replace.
        return "{id:" + id + ",number:'C" + id + "',name:'C" + id + "',createorg:{id:100}" + extra + "}";
    }

    @Test
    void saveIsRefusedWhereTheOrgHasNoTemplateLibrary() {
        // Org 12 has no row and org 11 is closed, so rows 0 to 2 fail. Id 0 gets the add text and
        // ids 5 and 6 get the change text, while row 3 in org 10 passes.
        OperationResult result = run("hbpm_positiontpl", "save", OPEN + ",hbpm_positiontpl:[" + tpl(5, "S5", 12, "") + ","
                        + tpl(6, "S6", 11, "") + "]",
                tpl(0, "A", 12, ""), tpl(5, "B", 12, ""), tpl(6, "C", 11, ""), tpl(0, "E", 10, ""));
        assertEquals(asList("0: T0：组织体系管理组织“O12”未启用模板库，不可新增。", "1: T5：组织体系管理组织“O12”未启用模板库，不可变更。",
                "2: T6：组织体系管理组织“O11”未启用模板库，不可变更。"), Jobs.messages(result));
    }

    @Test
    void saveNeedsANameNoOtherTemplateHas() {
        // A name of a single space counts as empty. A repeats the name of stored template 5, while
        // B is template 6's own name and passes.
        OperationResult result = run("hbpm_positiontpl", "save", OPEN + ",hbpm_positiontpl:[" + tpl(5, "A", 10, "") + ","
                + tpl(6, "B", 10, "") + "]", tpl(0, " ", 10, ""), tpl(0, "A", 10, ""), tpl(6, "B", 10, ""));
        assertEquals(asList("0: T0：名称不能为空，请填写“名称”。", "1: T0：名称“A”已存在，请修改。"), Jobs.messages(result));
    }

    @Test
    void enableNeedsAnEnabledStoredTemplateType() {
        // Only type 2 is stored, so template 2, which points at type 4, is the only one to fail.
        OperationResult result = run("hbpm_positiontpl", "enable", "hbpm_positiontpltype:[{id:2,name:'类型B',enable:'1'}]",
                tpl(2, "B", 10, ",positiontpltype:{id:4}"), tpl(3, "C", 10, ",positiontpltype:{id:2}"));
        assertEquals(asList("0: T2：岗位模板分类不存在，请重新选择“岗位模板分类”。"), Jobs.messages(result));
    }

    @Test
    void importMayNotChangeTheCreatingOrg() {
        // Opens org 11 too, so only template 5's move from org 10 to org 11 fails.
        OperationResult result = run("hbpm_positiontpl", "importdata", OPEN.replace("false", "true") + ",hbpm_positiontpl:["
                + tpl(5, "A", 10, "") + "," + tpl(6, "B", 10, "") + "]", tpl(5, "A", 11, ""), tpl(6, "B", 10, ""));
        assertEquals(asList("0: T5：创建组织不允许修改"), Jobs.messages(result));
    }

    @Test
    void failedImportRowsGiveTheirUnheldNumbersBackOnce() {
        // Rows A, B, C and E fail in closed org 11. T9 is already recycled, the two T8 rows add it
        // only once, and the T6 of stored template 6 is not given back.
        OperationResult result = run("hbpm_positiontpl", "importdata", OPEN + ",hbpm_coderecycle:[{id:1,entity:'hbpm_positiontpl',number:'T9'}],"
                        + "hbpm_positiontpl:[" + tpl(6, "E", 11, "") + "]",
                "{number:'T8',name:'A',org:{id:11,name:'O11'}}", "{number:'T8',name:'B',org:{id:11,name:'O11'}}", "{number:'T9',name:'C',org:{id:11,name:'O11'}}",
                "{number:'T7',name:'D',org:{id:10,name:'O10'}}", tpl(6, "E", 11, ""));
        assertEquals(4, result.getAllErrorOrValidateInfo().size());
        assertEquals(asList("T9", "T8"), Jobs.rows("hbpm_coderecycle").stream().map(row -> row.getString("number")).collect(toList()));
    }

    @Test
    void typeIndexRepeatedInTheBatchIsRefused() {
        // The two 5s clash, while the two 0s raise nothing.
        OperationRunner runner = runner("hbpm_positiontpltype", "save", "", type(0, ",index:5"), type(0, ",index:5"),
                type(0, ",index:0"), type(0, ",index:0"));
        assertEquals(asList("0: C0：" + INDEX, "1: C0：" + INDEX), Jobs.messages(runner.run()));
        assertEquals("true", runner.getOption().getVariableValue("indexError"));
    }

    @Test
    void typeIndexHeldByAnotherStoredTypeIsRefused() {
        // The new type takes type 1's 10, and type 1 takes type 2's 20.
        OperationResult result = run("hbpm_positiontpltype", "save", "hbpm_positiontpltype:[" + type(1, ",index:10") + ","
                + type(2, ",index:20") + "]", type(0, ",index:10"), type(1, ",index:20"));
        assertEquals(asList("0: C0：" + INDEX, "1: C1：" + INDEX), Jobs.messages(result));
    }

    @Test
    void typeKeepingItsIndexPassesAndBlankIndexesGoTenAboveTheLargest() {
        // Type 1 keeps its own 20. The blank rows get the largest stored index plus 10, which is
        // 30, then 40, and they follow the stored rows.
        OperationResult result = run("hbpm_positiontpltype", "save", "hbpm_positiontpltype:[" + type(1, ",index:20") + ","
                + type(2, ",index:10") + "]", type(1, ",index:20"), type(0, ""), type(0, ""));
        assertTrue(result.isSuccess(), Jobs.messages(result)::toString);
        assertEquals(asList(20, 10, 30, 40), Jobs.rows("hbpm_positiontpltype").stream().map(row -> row.getInt("index")).collect(toList()));
    }

    @Test
    void typeNeedsACreatingOrgThatDoesNotChange() {
        // Row 0 lacks createorg, row 1 changes it from 100 to 200, and row 2 passes.
        OperationResult result = run("hbpm_positiontpltype", "save", "hbpm_positiontpltype:[" + type(1, "") + "," + type(2, "") + "]",
                "{number:'C0',name:'C0'}", type(1, "").replace("100", "200"), type(2, ""));
        assertEquals(asList("0: C0：请填写“创建组织”。", "1: C1：创建组织不允许修改。"), Jobs.messages(result));
    }
}
