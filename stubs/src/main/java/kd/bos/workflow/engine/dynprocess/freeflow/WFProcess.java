// Stand-in of the platform's workflow process: handed back for a bill whose entity has a process configured.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFProcess {
}
