// Stand-in of the platform's transaction control: hands out plain handles.
package kd.bos.db.tx;

public class TX {

    private TX() {
    }

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
