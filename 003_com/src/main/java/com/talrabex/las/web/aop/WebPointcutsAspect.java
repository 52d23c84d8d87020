/*
 * Declares the shared pointcut: any Controller interface method executed with an
 * HttpServletRequest as its first parameter.
 */
package com.talrabex.las.web.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class WebPointcutsAspect
{
	@Pointcut("execution(* org.springframework.web.servlet.mvc.Controller.*(javax.servlet.http.HttpServletRequest, ..))")
	public void inControlHandleLayer() { }
	
}
