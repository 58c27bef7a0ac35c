package kd.sihc.soebs.common.constants.disreptask;

/**
 * @Description 分发填报方案常量
 */
public interface DisRepSolutionConstants {
}
