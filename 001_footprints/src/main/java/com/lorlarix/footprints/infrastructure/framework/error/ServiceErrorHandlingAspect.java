/*
 * An AspectJ aspect, ordered for Spring, that converts exceptions escaping advised service methods
 * into application exceptions. After a matched method throws, logThrowable checks a per-thread
 * record of the last handled throwable and finds DefaultServiceException and DefaultServiceError
 * on the target class or its supertypes. For anything not already an ApplicationException,
 * throwExceptionSubclass then builds and throws the configured exception type, carrying the
 * configured error code and the original as cause. Throwing from the advice replaces the original
 * exception for the caller, and when no annotation is found the original propagates unchanged.
 */
package com.lorlarix.footprints.infrastructure.framework.error;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.core.annotation.Order;

@Aspect
@Order(0)
public class ServiceErrorHandlingAspect
{
    /**
     * Last throwable handled on this thread, so one rethrown through several advised layers is
     * translated only once. It is held weakly, so a pooled thread does not keep it alive.
     */
    private static final ThreadLocal<WeakReference<Throwable>> LOCAL_LAST_LOGGED_EXCEPTION = new ThreadLocal<WeakReference<Throwable>>();
    private static final Log LOG = LogFactory.getLog();
    
    
    @Pointcut("execution(* com.lorlarix.footprints..*.*(..))")
    public void methodInTypeInFootprintsPackage() {}

    
    /**
     * this() tests the currently executing object against ApplicationService, subtypes included.
     */
    @Pointcut("this(com.lorlarix.footprints.infrastructure.framework.component.ApplicationService)")
    public void typeImplementingApplicationServiceInterface() {}
    
    
    
    @Pointcut("execution(* com.lorlarix.footprints.infrastructure.utility.aspect..SEHAT*BeanIF.*(..))")
    public void methodInTestBeans() {}

    
    /**
     * Advises footprints methods on ApplicationService objects, plus the test bean methods
     * whatever their type.
     */
    @Pointcut("(methodInTypeInFootprintsPackage() && typeImplementingApplicationServiceInterface()) || methodInTestBeans()")
    public void serviceErrorHandlingPointcut() {}
    
    
    
    @AfterThrowing(value="serviceErrorHandlingPointcut()", throwing="throwable")
    public void logThrowable(JoinPoint joinPoint, Throwable throwable) 
    {
        Signature signature = joinPoint.getSignature();
        // Annotations are looked up on the class of the target instance, not on the declaring type
        // of the method.
        Class<?> target = joinPoint.getTarget().getClass();
        
        LOG.trace("Exception source: " + target.getName());

        // Application framework classes often re-throw exceptions as they "wrap" their components.
        // If we do not do something to check for that case, we will end up logging exceptions
        // several times. 
        //
        WeakReference<Throwable> lastLoggedReference = LOCAL_LAST_LOGGED_EXCEPTION.get();
        Throwable lastLoggedThrowable = lastLoggedReference == null ? null : lastLoggedReference.get();
        String lastExceptionClassName = "null";
        if (lastLoggedThrowable != null)
        {
            lastExceptionClassName = lastLoggedThrowable.getClass().getCanonicalName();
        }
        LOG.trace("Last logged Throwable: " + lastExceptionClassName);
        LOG.debug("This Throwable: " + throwable.getClass().getName());
        
        // Compares by reference, so a throwable rethrown through several advised layers is handled
        // only by the innermost one; the outer layers reach this check and let it pass.
        if (lastLoggedThrowable != throwable)
        {
            LOCAL_LAST_LOGGED_EXCEPTION.set(new WeakReference<Throwable>(throwable));

            String longSignature = signature.toLongString();
            LOG.trace("Method: " + longSignature);
            LOG.trace("Exception: " + throwable);
            
            DefaultServiceError defaultServiceErrorAnnotation = getAnnotation(target, DefaultServiceError.class);
            DefaultServiceException defaultServiceExceptionAnnotation = getAnnotation(target, DefaultServiceException.class);
            // Without DefaultServiceException, the original throwable propagates unchanged.
            // Targets that carry it must also carry DefaultServiceError, whose attributes are read
            // below.
            if (defaultServiceExceptionAnnotation == null)
            {
                LOG.error("No default service exception annotation found for " + target.getName() + " Letting exception pass: " + throwable.getClass().getName());
                
                return;
            }
            
            String exceptionClassName = defaultServiceExceptionAnnotation.value();
    
            String errorCodeClassName = defaultServiceErrorAnnotation.errorCodeClassName();
            String errorCodeName = defaultServiceErrorAnnotation.errorCodeName();
                
            
            // Application exceptions, including those produced by an inner layer's translation,
            // pass through unchanged.
            if (ApplicationException.class.isAssignableFrom(throwable.getClass()))
            {
                LOG.debug("Ignoring exception: it is already an instance of " + throwable.getClass().getName());
            }
            else
            {
                throwExceptionSubclass(throwable, exceptionClassName, errorCodeClassName, errorCodeName);
            }
        }                    
    }
    
    
    /**
     * Always ends by throwing: either the configured exception or, if any reflective step fails, a
     * ServiceErrorHandlingException holding both the failure and the original throwable. The error
     * code must be a public static field of the named class, because it is read with a Class as
     * receiver.
     */
    public void throwExceptionSubclass(Throwable throwable, String exceptionClassName, String errorCodeClassName, String errorCodeName)
    {
        ApplicationException exceptionSubclass = null;
        try
        {
            Class errorCodeClass = Class.forName(errorCodeClassName);
            Field field = errorCodeClass.getField(errorCodeName);
            ErrorCode errorCode = (ErrorCode) field.get(errorCodeClass);
            
            Class clazz = Class.forName(exceptionClassName);
            
            // getDeclaredConstructor throws NoSuchMethodException when the (ErrorCode, Throwable)
            // constructor is absent, and the catch below turns that into a
            // ServiceErrorHandlingException. The constructor must also be accessible for
            // newInstance to succeed.
            Constructor constructor = clazz.getDeclaredConstructor(new Class[] { ErrorCode.class, Throwable.class });
            if (constructor == null)
            {
                LOG.warn("The handled exception does not provide a constructor that takes an Error Code and a Throwable: " + exceptionClassName);
                
                exceptionSubclass = new GenericServiceException(errorCode, throwable);
            }
            else
            {
                // A class that is not an ApplicationException falls back to
                // GenericServiceException with the same code and cause.
                if (! ApplicationException.class.isAssignableFrom(clazz))
                {
                    LOG.warn("The handled exception cannot be cast to an ApplicationException: " + exceptionClassName);
                    
                    exceptionSubclass = new GenericServiceException(errorCode, throwable);
                }
                else
                {
                    exceptionSubclass = (ApplicationException) constructor.newInstance(errorCode, throwable);
                }
            }
            
            
            if (LOG.isTraceEnabled())
            {
                StringBuilder trace = new StringBuilder();
    
                trace.append("Throwing exception subclass:");
                trace.append("\nException Class:   ").append(exceptionSubclass.getClass().getCanonicalName());
                trace.append("\nException Code:    ").append(exceptionSubclass.getErrorCode().getCode());
                trace.append("\nException Message: ").append(exceptionSubclass.getErrorCode().getDefaultMessage());
                
                LOG.trace(trace.toString());
            }
        }
        catch (Throwable th)
        {
            LOG.error("Advice handling threw exception " + th.getClass().getName() + ": " + th.getMessage());
            
            throw new ServiceErrorHandlingException(th, throwable);
        }
        

        // Thrown outside the try, so the catch does not wrap the translated exception. Throwing it
        // without a throws clause requires ApplicationException to be unchecked.
        throw exceptionSubclass;
    }
    
    
    /**
     * Only logs the target class at trace level before test bean methods run.
     */
    @Before("methodInTestBeans()")
    void test(JoinPoint joinPoint)
    {
        Class<?> target = joinPoint.getTarget().getClass();
        LOG.trace("Hitting @Before pointcut handler in " + target.getName());
    }
    
    
    private <T extends Annotation> T getAnnotation(Class<?> target, Class<T> annotationClass)
    {
        T annotation = target.getAnnotation(annotationClass);
        if (annotation == null)
        {
            Class<?>[] targetInterfaces = target.getInterfaces();
            
            if (targetInterfaces.length == 0)
            {
                Class<?> baseClass = target.getSuperclass();
                
                if (baseClass != null)
                {
                    annotation = getAnnotation(baseClass, annotationClass);
                }
            }
            else
            {
                for (Class<?> targetInterface : targetInterfaces)
                {
                    annotation = getAnnotation(targetInterface, annotationClass);
                    
                    if (annotation != null)
                    {
                        break;
                    }
                }
            }
        }

        
        return annotation;
    }
}
