// Stand-in of the platform's workflow process: the process record found for a bill.
package kd.bos.workflow.engine.dynprocess.freeflow;

import kd.bos.dataentity.entity.DynamicObject;

public class WFProcess {

    private final DynamicObject process;

    public WFProcess(DynamicObject process) {
        this.process = process;
    }

    public DynamicObject getProcess() {
        return process;
    }
}
