package kd.sihc.soebs.common.constants.disreptask;

/**
 * @Description 分发填报方案常量
 *
 * SolutionFinishOp implements this interface but names its option keys as literals, so it holds
 * no constants yet.
 */
public interface DisRepSolutionConstants {
}
