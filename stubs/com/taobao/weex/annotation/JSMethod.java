// 替身（stand-in）：uni-app 运行时（Weex）的 JSMethod 注解，标出页面可调用的模块方法。
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * Weex's real JSMethod also declares an alias element, which is absent here.
     */
    boolean uiThread() default true;
}
