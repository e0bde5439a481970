package com.taobao.weex.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Weex's mark of a module method that a page's JS may call. */
@Retention(RetentionPolicy.RUNTIME)
public @interface JSMethod {

    boolean uiThread() default true;
}
