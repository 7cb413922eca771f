package kd.hrmp.hbpm;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.host.OperationRunner;

/**
 * Runs operations as the program joins them: the runner's JSON input (single quotes and bare keys
 * allowed) fills a fresh store, and the host's operation engine runs the registry's classes.
 */
public final class Jobs {

    private Jobs() {
    }

    public static OperationResult run(String json) {
        return runner(json).run();
    }

    public static OperationRunner runner(String json) {
        return new OperationRunner(JSON.parseObject(json));
    }

    /**
     * A stored-position JSON object: its own row (id = boid), enabled and effecting since
     * 2024-01-01, named after its number, with the extra fields given (",k:v,...").
     */
    public static String position(long id, String extra) {
        return "{id:" + id + ",boid:" + id + ",number:'P" + id + "',name:'P" + id
                + "',enable:'1',datastatus:'1',bsed:'2024-01-01',firstbsed:'2024-01-01'" + extra + "}";
    }

    public static List<DynamicObject> rows(String entity) {
        return DataStore.rows(entity);
    }

    public static DynamicObject row(String entity, long id) {
        return rows(entity).stream().filter(row -> row.getLong("id") == id).findFirst().orElse(null);
    }

    /**
     * Each message of the result as "row index: text".
     */
    public static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream()
                .map(info -> info.getRowIndex() + ": " + info.getMessage()).collect(Collectors.toList());
    }
}
