// Stand-in of the platform's joined entity of a query entity: its alias.
package kd.bos.entity.list;

import java.io.Serializable;

public class JoinEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String alias;

    public JoinEntity(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
