// Stand-in of the platform's query entity: its select fields and joined entities, from the metadata.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {

    private static final long serialVersionUID = 1L;

    private final List<QuerySelectField> selectFields = new ArrayList<>();

    private final List<JoinEntity> joinEntitys = new ArrayList<>();

    public QueryEntityType(String name, Map<String, String> displayNames) {
        super(name, name, displayNames);
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }
}
