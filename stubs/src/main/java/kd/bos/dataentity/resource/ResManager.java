// Stand-in of the platform's resource texts: the given text, formatted with the arguments when there are any.
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String module, Object... args) {
        // The key and module are ignored here; the platform looks the text up by them.
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
