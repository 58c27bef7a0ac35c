package kd.sihc.soebs.common.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 标记不计入生成的覆盖率报告的方法或类
 *
 * A marker only: nothing reads it at run time. Coverage tools leave out code carrying an
 * annotation whose name contains "Generated" and that is kept in the class file.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ExcludeGeneratedReport {
}
