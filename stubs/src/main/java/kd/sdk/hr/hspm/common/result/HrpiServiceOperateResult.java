// Stand-in of the platform's personnel service result: success and message.
package kd.sdk.hr.hspm.common.result;

public class HrpiServiceOperateResult {

    private final boolean success;

    private final String message;

    public HrpiServiceOperateResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
