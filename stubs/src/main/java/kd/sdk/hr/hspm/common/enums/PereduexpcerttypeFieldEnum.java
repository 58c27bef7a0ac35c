// Stand-in of the platform's certificate fields: the authentication certificate type (1030) has its own number field.
package kd.sdk.hr.hspm.common.enums;

public enum PereduexpcerttypeFieldEnum {

    NUMBER("number"),

    AUTHCERTNUMBER("authcertnumber");

    private static final long AUTHCERT_TYPE_ID = 1030L;

    private final String property;

    PereduexpcerttypeFieldEnum(String property) {
        this.property = property;
    }

    /** The certificate fields that a certificate of the type holds, joined by commas. */
    public static String getSelectProperties(Long certtypeId) {
        return certtypeId != null && certtypeId == AUTHCERT_TYPE_ID ? AUTHCERTNUMBER.property : NUMBER.property;
    }
}
