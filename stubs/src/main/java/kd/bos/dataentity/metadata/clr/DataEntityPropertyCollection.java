// Stand-in of the platform's field list of an entity: field name to field metadata, in order.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, DynamicProperty> {

    private static final long serialVersionUID = 1L;
}
