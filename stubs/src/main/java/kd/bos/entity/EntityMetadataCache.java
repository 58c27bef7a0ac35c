// Stand-in of the platform's metadata cache: entity types from the run's input or metadata/<name>.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;

import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private EntityMetadataCache() {
    }

    /**
     * Registers an entity's metadata: {"extendName": "...", "properties": {"field": "display name"},
     * and for a query entity "selectFields": {"alias": "display name"}, "joinEntities": ["alias"]}.
     */
    @SuppressWarnings("unchecked")
    public static void register(String name, Map<String, Object> metadata) {
        Map<String, String> properties = new LinkedHashMap<>();
        if (metadata.get("properties") != null) {
            ((Map<String, Object>) metadata.get("properties")).forEach((k, v) -> properties.put(k, String.valueOf(v)));
        }
        if (metadata.get("selectFields") == null) {
            TYPES.put(name, new MainEntityType(name, (String) metadata.get("extendName"), properties));
            return;
        }
        QueryEntityType type = new QueryEntityType(name, properties);
        ((Map<String, Object>) metadata.get("selectFields"))
            .forEach((alias, display) -> type.getSelectFields().add(new QuerySelectField(alias, String.valueOf(display))));
        if (metadata.get("joinEntities") != null) {
            ((List<Object>) metadata.get("joinEntities")).forEach(alias -> type.getJoinEntitys().add(new JoinEntity(String.valueOf(alias))));
        }
        TYPES.put(name, type);
    }

    public static void clear() {
        TYPES.clear();
    }

    /** The entity's type, or null when neither the input nor a metadata file describes it. */
    public static MainEntityType findDataEntityType(String name) {
        if (!TYPES.containsKey(name)) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + name + ".json")) {
                if (in == null) {
                    return null;
                }
                JSONObject metadata = JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8),
                    Feature.OrderedField);
                register(name, metadata);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return TYPES.get(name);
    }

    /** The entity's type; one that nothing describes has no fields. */
    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = findDataEntityType(name);
        return type != null ? type : new MainEntityType(name, name, new HashMap<>());
    }
}
