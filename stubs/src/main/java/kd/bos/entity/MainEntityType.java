// Stand-in of the platform's main entity type of a form or bill.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public MainEntityType(String name, String extendName, Map<String, String> displayNames) {
        super(name, extendName, displayNames);
    }
}
