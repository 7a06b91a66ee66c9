/*
 * Spring Boot entry point. Class-based proxies are used for caching and aspects, and exposeProxy
 * lets a bean reach its own proxy through AopContext.
 */
package com.melnelor.dasc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@SpringBootApplication
@EnableCaching(proxyTargetClass = true)
@EnableAspectJAutoProxy(proxyTargetClass = true, exposeProxy = true)
public class DascApplication {

	public static void main(String[] args) {
		SpringApplication.run(DascApplication.class, args);
	}
}
