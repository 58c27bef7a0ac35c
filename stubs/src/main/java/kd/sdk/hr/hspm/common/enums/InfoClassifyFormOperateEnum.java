// Stand-in of the platform's information-set form operations, by operation key.
package kd.sdk.hr.hspm.common.enums;

public enum InfoClassifyFormOperateEnum {

    FORM_BTN_DO_SAVE("save"),

    FORM_BTN_UPDATE("update");

    private final String operateKey;

    InfoClassifyFormOperateEnum(String operateKey) {
        this.operateKey = operateKey;
    }

    /** The operation of the key, or null for another key. */
    public static InfoClassifyFormOperateEnum getInfoClassifyListOperateEnumByOperateKey(String operateKey) {
        for (InfoClassifyFormOperateEnum value : values()) {
            if (value.operateKey.equals(operateKey)) {
                return value;
            }
        }
        return null;
    }
}
