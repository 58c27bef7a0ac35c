// Stand-in of the platform's entity type: name, extend name and fields with display names.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String extendName;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    /** A type read from metadata: field name to display name. */
    public DynamicObjectType(String name, String extendName, Map<String, String> displayNames) {
        this.name = name;
        this.extendName = extendName == null ? name : extendName;
        displayNames.forEach((field, display) -> properties.put(field, new DynamicProperty(display)));
    }

    /** A type made from a record's own fields, each shown under its own name. */
    public DynamicObjectType(String name, Collection<String> fields) {
        this.name = name;
        this.extendName = name;
        fields.forEach(field -> properties.put(field, new DynamicProperty(field)));
    }

    public String getName() {
        return name;
    }

    public String getExtendName() {
        return extendName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String field) {
        return properties.get(field);
    }
}
