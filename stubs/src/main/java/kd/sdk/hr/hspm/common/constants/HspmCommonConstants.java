// Stand-in of the platform's personnel constants: the id of the "other school" choice.
package kd.sdk.hr.hspm.common.constants;

public interface HspmCommonConstants {

    Long OTHER_SCHOOL_BOID = 1000L;
}
