// Stand-in of the platform's select field of a query entity: alias and display name.
package kd.bos.entity.mulentities;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class QuerySelectField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String alias;

    private final LocaleString localeDisplayName;

    public QuerySelectField(String alias, String displayName) {
        this.alias = alias;
        this.localeDisplayName = new LocaleString(displayName);
    }

    public String getAlias() {
        return alias;
    }

    public LocaleString getLocaleDisplayName() {
        return localeDisplayName;
    }
}
