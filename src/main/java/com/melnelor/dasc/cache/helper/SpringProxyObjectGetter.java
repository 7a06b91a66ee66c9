/*
 * Default method returning the current Spring AOP proxy; AopContext throws IllegalStateException
 * when none is exposed.
 */
package com.melnelor.dasc.cache.helper;

import org.springframework.aop.framework.AopContext;

/**
 * 取得当前bean的Spring代理，使经由它的调用应用缓存等注解（需 exposeProxy）。
 */
public interface SpringProxyObjectGetter {

	default Object getThisProxy() {
		return AopContext.currentProxy();
	}
}
