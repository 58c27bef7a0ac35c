/*
 * Checks a batch of reserve-cadre files before they are removed from the reserve pool, adding an
 * error for each file that cannot be removed. A first pass over the batch collects every file id
 * and finds person names that occur more than once. A second pass rejects files by their
 * businessstatus, datastatus and bakexitdate. The files that pass are then sent together to
 * RemoveBakCadreFileService, and any id it returns gets an in-process error. Every message appends
 * the person number only for duplicated names, so users can tell same-named people apart.
 */
package kd.sihc.soebs.opplugin.validator.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;

public class RemoveBakCadreValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();

        // Holds names seen at least twice in this batch. With rows named A, A and B, names ends as
        // {A, B} and havedNames as {A}.
        Set<String> havedNames = new HashSet<>();
        Set<String> names = new HashSet<>(extendedDataEntities.length);

        List<Long> bakcadreIds = new ArrayList<>(extendedDataEntities.length);
        // The ids are kept in batch order so the status-failing ones can be filtered out later.
        Arrays.asList(extendedDataEntities).forEach(extendedDataEntity -> {
            String personName = extendedDataEntity.getDataEntity().getDynamicObject("person").getString("name");
            if (names.contains(personName)) {
                havedNames.add(personName);
            } else {
                names.add(personName);
            }
            bakcadreIds.add(extendedDataEntity.getDataEntity().getLong("id"));
        });

        // 拦截非正常状态或已设置退出日期的后备干部数据
        List<Long> errorBakcadreList = new ArrayList<>(10);
        Arrays.asList(extendedDataEntities).forEach(e -> {
            String fileStatus = e.getDataEntity().getString("businessstatus");
            String datastatus = e.getDataEntity().getString("datastatus");
            // When neither status is "-1", a file fails only if an exit date is already set. When
            // either status is "-1", it fails whatever its exit date.
            if (!"-1".equals(fileStatus) && !"-1".equals(datastatus)) {

                Date bakexitdate = e.getDataEntity().getDate("bakexitdate");
                if (bakexitdate != null) {
                    String personName = e.getDataEntity().getDynamicObject("person").getString("name");
                    // Only a duplicated name gets the person number as the second %s. A unique
                    // name gets an empty string, so its message shows just the name.
                    if (havedNames.contains(personName)) {
                        String pno = e.getDataEntity().getDynamicObject("person").getString("number");
                        this.addErrorMessage(e, ResManager.loadKDString("%s%s: 后备干部档案待失效，无需退出。",
                                "BakCadreExistRemove_2", "sihc-soebs-opplugin", new Object[]{personName, pno}));
                        errorBakcadreList.add(e.getDataEntity().getLong("id"));
                    } else {
                        this.addErrorMessage(e, ResManager.loadKDString("%s%s: 后备干部档案待失效，无需退出。",
                                "BakCadreExistRemove_2", "sihc-soebs-opplugin", new Object[]{personName, ""}));
                        errorBakcadreList.add(e.getDataEntity().getLong("id"));
                    }
                }
            } else {
                String personName = e.getDataEntity().getDynamicObject("person").getString("name");
                if (havedNames.contains(personName)) {
                    String pno = e.getDataEntity().getDynamicObject("person").getString("number");
                    this.addErrorMessage(e, ResManager.loadKDString("%s%s: 后备干部档案已发生变化，无需退出。",
                            "BakCadreExistRemove_1", "sihc-soebs-opplugin", new Object[]{personName, pno}));
                    errorBakcadreList.add(e.getDataEntity().getLong("id"));
                } else {
                    this.addErrorMessage(e, ResManager.loadKDString("%s%s: 后备干部档案已发生变化，无需退出。",
                            "BakCadreExistRemove_1", "sihc-soebs-opplugin", new Object[]{personName, ""}));
                    errorBakcadreList.add(e.getDataEntity().getLong("id"));
                }
            }
        });


        // 状态通过的集合
        List<Long> passedBakcadreIds = bakcadreIds.stream().filter(bakcadreID -> !errorBakcadreList.contains(bakcadreID)).collect(Collectors.toList());

        // Only files that passed the status checks are queried, so a file already rejected above
        // does not also get the in-process message.
        List<Long> bakcaderErr = RemoveBakCadreFileService.batchValidateInWay(passedBakcadreIds);
        for (ExtendedDataEntity e : extendedDataEntities) {
            // The returned ids are matched against every entity in the batch, and each match gets
            // its own error.
            if (bakcaderErr.contains(e.getDataEntity().getLong("id"))) {
                String personName = e.getDataEntity().getDynamicObject("person").getString("name");
                if (havedNames.contains(personName)) {
                    String pno = e.getDataEntity().getDynamicObject("person").getString("number");
                    this.addErrorMessage(e, ResManager.loadKDString("%s%s: 已存在流程中的后备干部退出申请单。",
                            "BakRemoveAppStateValidator_3", "sihc-soebs-opplugin", new Object[]{personName, pno}));
                } else {
                    this.addErrorMessage(e, ResManager.loadKDString("%s%s: 已存在流程中的后备干部退出申请单。",
                            "BakRemoveAppStateValidator_3", "sihc-soebs-opplugin", new Object[]{personName, ""}));
                }
            }

        }


    }

}
