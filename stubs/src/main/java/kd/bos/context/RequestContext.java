// Stand-in of the platform's request context: the current user, set by the runner (default 1), and zh_CN.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId = 1L;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }

    /** The languages; only zh_CN is used here. */
    public enum Lang {
        zh_CN
    }
}
