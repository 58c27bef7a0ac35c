/*
 * Rejects a report definition when two or more rows of its detailshowentity collection share the
 * same non-empty display alias. validate first builds a map from each field alias of the query
 * entity named by the "reportpage" option to a readable entity name. It then groups each entity's
 * rows by the current-locale display alias. For every alias used more than once, it raises one
 * fatal error that lists the entity names of the distinct show nodes involved.
 */
package kd.sihc.soebs.opplugin.web.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.validate.AbstractValidator;

/**
 *  @Description 同节点下，显示名称不能重复
 **/
public class ReportDisplayaliasValidator extends AbstractValidator {
    /**
     * 初始化验证器配置
     */
    public void initializeConfiguration() {
        super.initializeConfiguration();
    }

    /**
     * 执行校验逻辑的方法
     */
    public void validate() {
        //同节点下，名称不能相同
        Map<String, String> fieldAliasEntityNameMap = queryFieldAliasEntityNameMap();
        // Each data entity is checked on its own, so duplicates are only detected within one
        // definition's rows.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection detailShowEntityOneToMany = dataEntity.getDataEntity().getDynamicObjectCollection("detailshowentity");
            // Grouping uses the localized value for the current locale, so aliases that differ
            // only in other languages still count as duplicates.
            Map<String, List<DynamicObject>> displayaliasDyListMap = detailShowEntityOneToMany.stream().collect(Collectors.groupingBy(e -> e.getLocaleString("displayalias").getLocaleValue()));
            for (Map.Entry<String, List<DynamicObject>> entry : displayaliasDyListMap.entrySet()) {
                // Blank aliases are skipped, so any number of rows may leave the display name
                // empty.
                if (entry.getKey().equals("")) {
                    continue;
                }
                List<DynamicObject> dataEntityList = entry.getValue();
                if (dataEntityList.size() > 1) {
                    String displayalias = entry.getKey();
                    // Show node ids are de-duplicated, so two clashing rows on the same node yield
                    // a single name in the message.
                    List<String> shownodeidList = dataEntityList.stream().map(e -> e.getString("shownodeid")).distinct().collect(Collectors.toList());
                    StringBuilder errMsgBuilder = new StringBuilder();
                    for (int i = 0; i < shownodeidList.size(); i++) {
                        // The show node id is looked up as a full query field alias; an id missing
                        // from the map is formatted as null.
                        String entityName = String.format(ResManager.loadKDString("“%s”", "ReportDisplayaliasValidator_0", "hr-hspm-opplugin"), fieldAliasEntityNameMap.get(shownodeidList.get(i)));
                        errMsgBuilder.append(entityName);
                        if (i != shownodeidList.size() - 1) {
                            // Joins names as a list with the last pair linked by the localized
                            // conjunction, for example three nodes A, B, C give “A”,“B”与“C”.
                            if (i != shownodeidList.size() - 2) {
                                errMsgBuilder.append(',');
                            } else {
                                errMsgBuilder.append(ResManager.loadKDString("与", "ReportDisplayaliasValidator_1", "hr-hspm-opplugin"));
                            }
                        }
                    }
                    String errMsgOne=ResManager.loadKDString("的","ReportDisplayaliasValidator_5","hr-hspm-opplugin");
                    String errMsgTwo=ResManager.loadKDString("%s重复，请前往显示名称修改字段显示名","ReportDisplayaliasValidator_2","hr-hspm-opplugin", displayalias);
                    errMsgBuilder.append(errMsgOne).append(errMsgTwo);
                    // Adds one fatal message per duplicated alias, which blocks the operation for
                    // this data entity.
                    addFatalErrorMessage(dataEntity, errMsgBuilder.toString());
                }

            }
        }

    }

    /**
     * Maps each select field's full alias to a display entity name; the returned keys are matched
     * against shownodeid values in validate.
     */
    private Map<String, String> queryFieldAliasEntityNameMap() {
        // Requires the operation option variable "reportpage" to name an entity whose metadata is
        // a QueryEntityType, otherwise the cast fails.
        String reportpage = getOption().getVariableValue("reportpage");
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(reportpage);
        List<QuerySelectField> fields = queryEntityType.getSelectFields();
        List<JoinEntity> joinEntityList = queryEntityType.getJoinEntitys();
        Set<String> joinEntityAliasSet = joinEntityList.stream().map(JoinEntity::getAlias).collect(Collectors.toSet());
        Map<String, String> fieldAliasEntityNameMap = new HashMap(16);
        for (QuerySelectField querySelectField : fields) {
            // Fields whose alias prefix is not a join entity alias keep this fixed default label.
            String entityName=ResManager.loadKDString("干部档案","ReportDisplayaliasValidator_3","hr-hspm-opplugin");
            // The entity alias is the text before the first dot, for example "x.name" gives "x".
            String entityAlias = querySelectField.getAlias().split("\\.")[0];
            if (joinEntityAliasSet.contains(entityAlias)) {
                // For joined entities the name comes from the display name before its first dot,
                // with a trailing base-page suffix removed.
                entityName = querySelectField.getLocaleDisplayName().getLocaleValue().split("\\.")[0];
                String basePage=ResManager.loadKDString("基础页面","ReportDisplayaliasValidator_4","hr-hspm-opplugin");
                if (entityName.endsWith(basePage)) {
                    entityName = entityName.replace(basePage, "");
                }
            }
            fieldAliasEntityNameMap.put(querySelectField.getAlias(), entityName);
        }
        return fieldAliasEntityNameMap;
    }
}
