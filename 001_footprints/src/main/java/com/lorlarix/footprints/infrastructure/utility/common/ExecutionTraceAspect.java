/*
 * Wraps a method call intercepted through an AspectJ ProceedingJoinPoint with trace logging. It
 * picks a logger named after the declaring type and gets a StopWatch from traceIn. When trace is
 * enabled it logs a parameter summary and, later, the return value, then it proceeds with the
 * call. Anything the target throws, checked or not, leaves as an ExecutionTraceAspectException
 * carrying it as cause. The finally block stops the StopWatch and logs traceOut, so exit timing is
 * recorded on success and failure alike. getMethodParameterSummary builds the summary and expands
 * array arguments element by element.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import org.apache.commons.lang3.time.StopWatch;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;

/**
 * Utility aspect object to perform trace on method calls.
 *
 *
 */
public class ExecutionTraceAspect
{
    public Object traceCallEntry(final ProceedingJoinPoint joinPoint)
    {
        Signature signature = joinPoint.getSignature();
        Log log = LogFactory.getLogByCategory(signature.getDeclaringType().getName());

        // The StopWatch returned here is stopped in the finally block, whatever happens after this
        // point.
        StopWatch watch = log.traceIn(signature.toLongString());

        // Log all the method parameter types and values
        if (log.isTraceEnabled()) {
            // Built only when trace is enabled, so walking every argument and array element costs
            // nothing otherwise.
            StringBuilder methodParamatersSummary = getMethodParameterSummary(joinPoint, signature);
            log.trace(methodParamatersSummary.toString());
        }

        try {
            // Runs the intercepted method; any Throwable it raises goes to the catch below.
            Object returnValue = joinPoint.proceed();

            // Log the return value
            if (log.isTraceEnabled()) {
                log.trace("Exiting: " + signature.toLongString() + " - Return value: " + returnValue);
            }

            return returnValue;
        } catch (Throwable th) {
            // Every Throwable is wrapped, RuntimeExceptions and Errors included. Callers therefore
            // see ExecutionTraceAspectException and must use getCause to reach the original.
            throw new ExecutionTraceAspectException(th);
        } finally {
            // Runs on both paths, so traceOut is logged even when the call failed.
            watch.stop();
            log.traceOut(watch, signature.toLongString());
        }
    }

    private StringBuilder getMethodParameterSummary(final ProceedingJoinPoint joinPoint,
                                                    Signature signature)
    {
        // Example: arguments (new int[]{1, 2}, null) give the signature plus " parameters:", then
        // "Parameter Type: int[] - Value Count: 2 - Value: 1 - Value: 2", then "Parameter Type:
        // null". Each entry starts with the platform line separator.
        StringBuilder methodParamatersSummary = new StringBuilder(signature.toLongString() + " parameters:");
        for (Object argument : joinPoint.getArgs()) {

            methodParamatersSummary.append(EnvironmentUtils.getNewLineSeparator() + "Parameter Type: ");
            // The argument passed is null.
            if (argument == null) {
                methodParamatersSummary.append("null");
            } else {
                Class<?> argumentClass = argument.getClass();
                // getCanonicalName is null for anonymous and local classes, and in that case the
                // text "null" is appended.
                methodParamatersSummary.append(argumentClass.getCanonicalName());

                // If the argument is an array - then print all the array elements as well.
                if (argumentClass.isArray()) {

                    // Primitive arrays cannot be cast to Object[], so each primitive component
                    // type gets its own branch. Each for-each loop boxes its element to Object
                    // before appending it.
                    Class dataType = argumentClass.getComponentType();

                    if (dataType == byte.class) {
                        byte[] values = (byte[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    } else if (dataType == short.class) {
                        short[] values = (short[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    } else if (dataType == int.class) {
                        int[] values = (int[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    } else if (dataType == long.class) {
                        long[] values = (long[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    } else if (dataType == float.class) {
                        float[] values = (float[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    } else if (dataType == double.class) {
                        double[] values = (double[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    } else if (dataType == boolean.class) {
                        boolean[] values = (boolean[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    } else if (dataType == char.class) {
                        char[] values = (char[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    } else {
                        // Reached for any reference component type, including nested arrays, whose
                        // elements print through their own toString rather than being expanded.
                        Object[] values = (Object[]) argument;
                        methodParamatersSummary.append(" - Value Count: " + values.length);
                        for (Object value : values) {
                            methodParamatersSummary.append(" - Value: " + value);
                        }
                    }

                } else
                    methodParamatersSummary.append(" - Value: " + argument);
            }

        }
        return methodParamatersSummary;
    }
}
