// Stand-in of the platform's field metadata: a field's display name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class DynamicProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LocaleString displayName;

    public DynamicProperty(String displayName) {
        this.displayName = new LocaleString(displayName);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
