// Stand-in of the platform's transaction handle: a plain handle, the store has no transactions of its own.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
