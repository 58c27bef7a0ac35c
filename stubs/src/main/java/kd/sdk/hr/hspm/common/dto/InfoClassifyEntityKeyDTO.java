// Stand-in of the platform's map of information-set forms to the entities that store them.
package kd.sdk.hr.hspm.common.dto;

import java.util.HashMap;
import java.util.Map;

public class InfoClassifyEntityKeyDTO {

    private static final Map<String, InfoClassifyEntityKeyDTO> BY_FORM_KEY = new HashMap<>();

    static {
        BY_FORM_KEY.put("soebs_pereduexp", new InfoClassifyEntityKeyDTO("hrpi_pereduexp"));
        BY_FORM_KEY.put("soebs_pereduexp_dg", new InfoClassifyEntityKeyDTO("hrpi_pereduexp"));
    }

    private final String sourceKey;

    private InfoClassifyEntityKeyDTO(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    /** The entry of the form, or null for a form that is not an information set. */
    public static InfoClassifyEntityKeyDTO getEntityKeyEnumByFormKey(String formKey) {
        return BY_FORM_KEY.get(formKey);
    }

    public String getSourceKey() {
        return sourceKey;
    }
}
