/*
 * Static helpers for diagnostics built from stack traces and cause chains. One finds the first
 * method outside the calling class, with optional shortening of the application's root package.
 * Others walk to the innermost cause and report its message or class name. `getStackTraceSummary`
 * turns each exception in a chain into a header line plus one selected frame, using
 * `getErrorCodeValue` and `getStackElementInfo`.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public final class StackUtils {

	public static final String STACK_TRACE_SUMMARY_HEADER = "\n* Stack Trace Summary: \n";

	private static final String SUMMARY_LEADER = "  - ";
	private static final String BASE_APPLICATION_PACKAGE = "com.lorlarix.footprints.";
	private static final String BASE_APPLICATION_PACKAGE_SHORTHAND = "*.";

	static final String EXCEPTION_OBJECT_WITHOUT_STACK_TRACE = " --- The exception object has no stack trace information. Consider using the JVM option -XX:-OmitStackTraceInFastThrow";

	protected StackUtils() {

	}

	public static String getClassApiCallerMethod(boolean abbreviateApplicationRootPackageName,
			List<String> additionalClassNamesToFilterOut) {

		try {

			// In a fresh `Throwable`'s trace, element 0 is this method and element 1 is its
			// immediate caller. The class of element 1 is the one to skip past.
			int stackIndex = 1;
			int i = 1;

			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
			String immediateCallerClassName = stackTraceElements[stackIndex].getClassName();

			StackTraceElement stackElement = null;
			StackTraceElement currentElement;
			String currentElementClassName;

			for (i = 1; i < stackTraceElements.length; i++) {

				currentElement = stackTraceElements[i];
				currentElementClassName = currentElement.getClassName();

				// For example, when Foo.log() calls this method and Bar.run() calls Foo.log(),
				// every Foo frame is skipped and Bar.run() is chosen. Frames whose method starts
				// with "__", and frames whose class contains a filter substring, are skipped too.
				if (!currentElementClassName.equals(immediateCallerClassName)
						&& !currentElement.getMethodName().startsWith("__")
						&& !doesFilterMatchCurrentElement(currentElementClassName, additionalClassNamesToFilterOut)) {

					stackElement = currentElement;
					break;
				}
			}

			// If every frame was filtered out, index 2 (normally the caller's caller) is used, or
			// index 1 when the trace is shorter.
			if (stackElement == null) {
				// default value
				int defaultStackIndex = 2;

				// Fall back to index 1 when the stack trace is too short.
				if (defaultStackIndex >= stackTraceElements.length) {
					defaultStackIndex = 1;
				}

				stackElement = stackTraceElements[defaultStackIndex];
			}

			String className = stackElement.getClassName();

			if (abbreviateApplicationRootPackageName) {
				// With abbreviation, com.lorlarix.footprints.x.Bar is shown as *.x.Bar.
				className = className.replace(BASE_APPLICATION_PACKAGE, BASE_APPLICATION_PACKAGE_SHORTHAND);
			}

			String elementName = stackElement.getMethodName();

			return className + "." + elementName + "()";

		} catch (Throwable t) {

			return "Caller information not available";

		}

	}

	private static boolean doesFilterMatchCurrentElement(String currentElementClassName,
			List<String> elementFilter) {

		// A null filter list means no extra classes are filtered; matching is by substring of the
		// class name.
		if (elementFilter != null) {

			for (String filerValue : elementFilter) {

				if (currentElementClassName.contains(filerValue)) {
					return true;
				}
			}
		}

		return false;
	}

	public static Throwable getInnermostException(Throwable throwable) {
		if (throwable == null) {
			return null;
		}

		Throwable result = throwable;
		// The chain is followed until `getCause` returns null, so a throwable without a cause is
		// returned as is.
		while (result.getCause() != null) {
			result = result.getCause();
		}

		return result;
	}

	public static String getInnermostExceptionMessage(Throwable throwable) {
		String result = "";
		if (throwable == null) {
			return result;
		}

		Throwable data = getInnermostException(throwable);
		// This may be null when the innermost exception has no message.
		result = data.getMessage();
		return result;
	}

	public static String getInnermostExceptionClassType(Throwable throwable) {
		String result = "";
		if (throwable == null) {
			return result;
		}
		Throwable parent = getInnermostException(throwable);
		return parent.getClass().getName();
	}

	/**
	 * Returns a string representing the exception stack trace summary.
	 *
	 * @param throwable the exception from which to extract the stack trace
	 *                  for which to extract the summary.
	 */
	public static String getStackTraceSummary(Throwable throwable) {

		if (throwable == null) {
			return "";
		}

		StringBuilder summary = new StringBuilder();
		summary.append(STACK_TRACE_SUMMARY_HEADER);

		try {

			Throwable cause = throwable;

			do {

				String message = "N/A";

				// Application exceptions render their message for the en_US locale; other
				// throwables use their plain message.
				if (ApplicationException.class.isAssignableFrom(cause.getClass())) {

					message = ((ApplicationException) cause).getMessage("en_US");

				} else {

					message = cause.getMessage();

				}

				// Each cause adds a line like "  - pkg.Ex : msg [code]" followed by one "at" frame
				// line.
				summary.append(SUMMARY_LEADER).append(cause.getClass().getName()).append(" : ")
						.append(message);

				String errorCodeValue = getErrorCodeValue(cause);

				if (StringUtils.isNotBlank(errorCodeValue)) {
					summary.append(errorCodeValue);
				}

				summary.append("\n");

				String stackElementInfo = getStackElementInfo(cause,
						"com.lorlarix");

				summary.append(stackElementInfo).append("\n");

				cause = cause.getCause();

			} while (cause != null);

		} catch (Throwable th) {
			summary.append("\n\tCould not process exception stack trace summary. Reason: ")
					.append(th.getMessage());
		}

		return summary.toString();
	}

	private static String getStackElementInfo(Throwable cause, String classNameDiscriminator) {

		StackTraceElement[] stackTraceElements = cause.getStackTrace();
		if (stackTraceElements == null || stackTraceElements.length == 0) {
			return EXCEPTION_OBJECT_WITHOUT_STACK_TRACE;
		}

		// The top frame is used when no frame's class contains the discriminator.
		StackTraceElement stackElement = stackTraceElements[0];

		if (StringUtils.isNotEmpty(classNameDiscriminator)) {

			for (StackTraceElement currentElement : stackTraceElements) {

				String className = currentElement.getClassName();

				// Only frames from com.lorlarix classes are chosen, and class names containing
				// "$$" are skipped.
				if (className.contains(classNameDiscriminator) && !className.contains("$$")) {

					stackElement = currentElement;
					break;
				}
			}
		}

		return formatStackElementInfo(stackElement);
	}

	private static String formatStackElementInfo(StackTraceElement element) {

		String immediateCallerClassName = element.getClassName();
		String fileName = element.getFileName();
		String methodName = element.getMethodName();
		// The line number can be negative when it is unknown, and the file name can be null; both
		// are appended as they are.
		int lineNumber = element.getLineNumber();

		StringBuilder stackElementInfo = new StringBuilder();
		stackElementInfo.append("        at ").append(immediateCallerClassName).append(".")
				.append(methodName).append("(").append(fileName).append(":")
				.append(lineNumber).append(")");

		return stackElementInfo.toString();
	}

	/**
	 * Returns a string representing the exception stack trace.
	 *
	 * @param throwable the exception for which to extract the stack trace.
	 */
	public static String getStackTrace(Throwable throwable) {
		if (throwable == null) {
			return "";
		}

		StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		// Only the outer throwable's frames are checked here; when present, the full trace of the
		// whole cause chain is printed.
		if (stackTraceElements == null || stackTraceElements.length == 0) {
			return EXCEPTION_OBJECT_WITHOUT_STACK_TRACE;
		}

		return ExceptionUtils.getStackTrace(throwable);
	}

	/**
	 * Returns "" for throwables that are not application exceptions, " [N/A]" when the error code
	 * is null, and otherwise " [Infrastructure.Serialization.001]" for that error code.
	 */
	private static String getErrorCodeValue(Throwable innerCause) {

		StringBuilder errorCodeValue = new StringBuilder();

		if (ApplicationException.class.isAssignableFrom(innerCause.getClass())) {

			String value = "N/A";

			ErrorCode errorCode = ((ApplicationException) innerCause).getErrorCode();

			if (errorCode != null) {

				value = errorCode.getCode();

			}

			errorCodeValue.append(" [" + value + "]");
		}

		return errorCodeValue.toString();
	}

	public static String getCauseMessage(Throwable throwable) {
		if (throwable == null) {
			return "";
		}

		// We only want to return the cause message if there is a cause!
		if (throwable.getCause() != null) {
			// Only one level down is read, not the innermost cause, and the message may be null.
			return throwable.getCause().getMessage();
		}
		return throwable.getMessage();
	}
}
