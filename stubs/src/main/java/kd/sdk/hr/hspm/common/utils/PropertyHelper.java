// Stand-in of the platform's field lookup: whether a record's entity has a field.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class PropertyHelper {

    private PropertyHelper() {
    }

    public static boolean existProperty(DynamicObject record, String field) {
        return record.getDataEntityType().getProperties().containsKey(field);
    }
}
