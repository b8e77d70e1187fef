package com.solrotix.pass;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/** Annotation used to scope items for injection within an Activity-like (Activity, Fragment) object context. */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface Activity {
}
