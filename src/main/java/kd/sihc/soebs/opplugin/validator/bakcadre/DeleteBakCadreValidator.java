/*
 * Decides, for each selected reserve cadre file, whether deleting it is blocked. A first pass
 * collects the person names that appear more than once in the selection, so their messages can add
 * the person number, and gathers every file's boid. Those boids go to BakCadreApplicationService
 * in one batch call, which reports whether each file has a revoke event. A second pass gives the
 * "file has changed" error to files whose businessstatus is "-1" or that have a revoke event.
 * Other files are rejected only when initdatasource is "3". Errors are added with addErrorMessage,
 * not as fatal errors.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;

/**
 * @description :  后备干部档案新增数据删除校验
 */
public class DeleteBakCadreValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // Ends up holding names seen at least twice; for names A, B, A it holds only A, while
        // names holds A and B.
        Set<String> havedNames = new HashSet<>();
        Set<String> names = new HashSet<>(extendedDataEntities.length);
        List<Long> fileBoids = new ArrayList<>(extendedDataEntities.length);
        Arrays.asList(extendedDataEntities).forEach(extendedDataEntity -> {
            // Each file must reference a person, since its name is read without a null check.
            String personName = extendedDataEntity.getDataEntity().getDynamicObject("person").getString("name");
            if (names.contains(personName)) {
                havedNames.add(personName);
            } else {
                names.add(personName);
            }
            fileBoids.add(extendedDataEntity.getDataEntity().getLong("boid"));
        });
        // One lookup for all files, keyed by boid; the second pass reads each file's flag from
        // this map.
        Map<Long, Boolean> validEvents = BakCadreApplicationService.havedRevokeEvent(fileBoids);
        Arrays.asList(extendedDataEntities).forEach(extendedDataEntity -> {
            String fileStatus = extendedDataEntity.getDataEntity().getString("businessstatus");
            // The else branch below handles both a status of "-1" and a file with a revoke event.
            if (!"-1".equals(fileStatus) && !validEvents.get(extendedDataEntity.getDataEntity().getLong("boid"))) {
                String initDataSource = extendedDataEntity.getDataEntity().getString("initdatasource");
                // Only initdatasource "3" is blocked here; any other source produces no message
                // and the delete may proceed.
                if ("3".equals(initDataSource)) {
                    String personName = extendedDataEntity.getDataEntity().getDynamicObject("person").getString("name");
                    if (havedNames.contains(personName)) {
                        // The person number is appended only when the name is shared by another
                        // selected file, to tell the two apart.
                        String pno = extendedDataEntity.getDataEntity().getDynamicObject("person").getString("number");
                        this.addErrorMessage(extendedDataEntity, ResManager
                                .loadKDString("%s%s: 仅支持对数据来源为手动新增或初始化的数据进行删除操作。",
                                        "BakCadreExistDelete_2", "sihc-soebs-opplugin", personName, pno));
                    } else {
                        // An empty second argument leaves the message as the name followed
                        // directly by ": ".
                        this.addErrorMessage(extendedDataEntity, ResManager
                                .loadKDString("%s%s: 仅支持对数据来源为手动新增或初始化的数据进行删除操作。",
                                        "BakCadreExistDelete_2", "sihc-soebs-opplugin", personName, ""));
                    }
                }
            } else {
                String personName = extendedDataEntity.getDataEntity().getDynamicObject("person").getString("name");
                // The same name-disambiguation rule as above applies to the "file has changed"
                // message.
                if (havedNames.contains(personName)) {
                    String pno = extendedDataEntity.getDataEntity().getDynamicObject("person").getString("number");
                    this.addErrorMessage(extendedDataEntity, ResManager
                            .loadKDString("%s%s: 后备干部档案已发生变化，无法删除。",
                                    "BakCadreExistDelete_1", "sihc-soebs-opplugin", personName, pno));
                } else {
                    this.addErrorMessage(extendedDataEntity, ResManager
                            .loadKDString("%s%s: 后备干部档案已发生变化，无法删除。",
                                    "BakCadreExistDelete_1", "sihc-soebs-opplugin", personName, ""));
                }
            }
        });
    }

}
