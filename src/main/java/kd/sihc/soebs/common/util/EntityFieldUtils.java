package kd.sihc.soebs.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;

/**
 * @Description 实体字段工具
 */
public final class EntityFieldUtils {

    private EntityFieldUtils() {
    }

    /**
     * The names of every property of the entity, in metadata order, as read from its metadata;
     * e.g. to load whole records: {@code e.getFieldKeys().addAll(getAllFields("soebs_cadrefile"))}.
     */
    public static Set<String> getAllFields(String entityName) {
        // A new set on every call, so callers may add or remove keys without touching the cached
        // metadata; LinkedHashSet keeps its order.
        return new LinkedHashSet<>(EntityMetadataCache.getDataEntityType(entityName).getProperties().keySet());
    }
}
