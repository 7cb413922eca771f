/*
 * Runs the position-template jobs through Jobs.run and checks the refusal messages or the rows the
 * run leaves in the store. These jobs are save, importdata and enable of hbpm_positiontpl, and
 * save of hbpm_positiontpltype. A job is a relaxed JSON string naming the user, the prepared store
 * rows, the entity, the operation and the data rows. Each message begins with the zero-based index
 * of its data row, then the row's number.
 */
package kd.hrmp.hbpm.opplugin.web.position;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static kd.hrmp.hbpm.Jobs.messages;
import static kd.hrmp.hbpm.Jobs.row;
import static kd.hrmp.hbpm.Jobs.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hrmp.hbpm.Jobs;

/**
 * One run per position-template job (hbpm_positiontpl, hbpm_positiontpltype), as the runner joins them.
 */
class TemplateJobsTest {

    /** Business org 1 has the template library switched on, org 2 has not. */
    private static final String PARAMS = "hbpm_sysparam:[{id:1,org:{id:1},openpositiontpl:true},{id:2,org:{id:2},openpositiontpl:false}]";

    /**
     * store and data are spliced inside the braces and brackets this method adds, so callers pass
     * them bare, with several rows joined by commas.
     */
    private static String job(String entity, String operation, String store, String data) {
        return "{user:1,store:{" + store + "},entity:'" + entity + "',operation:'" + operation + "',data:[" + data + "]}";
    }

    /** A new template of the given number and name, created by the given business org. */
    private static String tpl(String number, String name, int org) {
        // The business org is named "BU" plus its id, which is how the save refusal names org 2 as
        // BU2.
        return "{number:'" + number + "',name:'" + name + "',enable:'1',org:{id:" + org + ",name:'BU" + org + "'}}";
    }

    @Test
    void saveRefusesTemplateOfOrgWithoutTemplateLibrary() {
        // T1 belongs to org 1, where the library is on, and T2 to org 2, where it is off, so only
        // data row 1 is refused.
        OperationResult result = Jobs.run(job("hbpm_positiontpl", "save", PARAMS, tpl("T1", "T1", 1) + "," + tpl("T2", "T2", 2)));
        assertEquals(singletonList("1: T2：组织体系管理组织“BU2”未启用模板库，不可新增。"), messages(result));
    }

    @Test
    void importdataRecyclesNumberOfRefusedTemplate() {
        // Stored template 5 already uses the name X in org 1, so the second imported row clashes
        // by name. Its number T2 is then expected as the only row of hbpm_coderecycle.
        OperationResult result = Jobs.run(job("hbpm_positiontpl", "importdata", PARAMS + ",hbpm_positiontpl:[{id:5,number:'T0',name:'X',org:{id:1}}]",
                tpl("T1", "T1", 1) + "," + tpl("T2", "X", 1)));
        assertEquals(singletonList("1: T2：名称“X”已存在，请修改。"), messages(result));
        DynamicObject recycled = rows("hbpm_coderecycle").get(0);
        assertEquals(asList(1, "hbpm_positiontpl", "T2"), asList(rows("hbpm_coderecycle").size(), recycled.getString("entity"),
                recycled.getString("number")));
    }

    @Test
    void enableRefusesTemplateOfDisabledType() {
        // The same two rows serve as the stored rows and as the data. Type 1 is enabled and type 2
        // is disabled, so only T2 is refused.
        String tpls = "{id:1,number:'T1',name:'T1',enable:'0',positiontpltype:{id:1}},{id:2,number:'T2',name:'T2',enable:'0',positiontpltype:{id:2}}";
        OperationResult result = Jobs.run(job("hbpm_positiontpl", "enable",
                "hbpm_positiontpltype:[{id:1,name:'C1',enable:'1'},{id:2,name:'C2',enable:'0'}],hbpm_positiontpl:[" + tpls + "]", tpls));
        assertEquals(singletonList("1: T2：岗位模板分类“C2”已禁用，请重新选择“岗位模板分类”。"), messages(result));
    }

    @Test
    void typeSaveAssignsNextSortIndex() {
        // The one stored type, C1, has index 30, and the new type is expected under row id 2 with
        // index 40, ten above it.
        OperationResult result = Jobs.run(job("hbpm_positiontpltype", "save",
                "hbpm_positiontpltype:[{id:1,number:'C1',name:'C1',index:30,enable:'1',createorg:{id:1}}]",
                "{number:'C2',name:'C2',enable:'1',createorg:{id:1}}"));
        // The messages are the failure text, so a refused save shows why it failed.
        assertTrue(result.isSuccess(), messages(result).toString());
        assertEquals(40, row("hbpm_positiontpltype", 2).getInt("index"));
    }
}
