/*
 * Stand-in for the host platform: resource texts. The stand-in has one language, so the text given
 * is the text returned; format arguments fill its %s placeholders.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
