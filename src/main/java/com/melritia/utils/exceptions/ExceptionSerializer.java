/*
 * Turns a Throwable into an EXCEPTION command aimed at the same runtime as the failed command, in
 * the layout ExceptionThrower reads back. The payload holds the type code, the failed command's
 * text, the class name and the message, then four pipe-joined strings of stack classes, methods,
 * line numbers and file names. ExceptionThrower reads index 0, index 3 and indexes 4 to 7, so this
 * order must stay fixed.
 */
package com.melritia.utils.exceptions;

import com.melritia.sdk.core.ExceptionType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;

public class ExceptionSerializer {

    public static JvmCommand serializeException(Throwable exception, JvmCommand jvmCommand) {
        JvmCommand exceptionCommand = new JvmCommand(jvmCommand.getTargetRuntime(), JvmCommandType.EXCEPTION, new Object[]{});
        StringBuilder stackClasses = new StringBuilder();
        StringBuilder stackMethods = new StringBuilder();
        StringBuilder stackLines = new StringBuilder();
        StringBuilder stackFiles = new StringBuilder();


        // Each stack frame adds one entry ending in "|" to all four builders, so entry i of every
        // string belongs to the same frame; two frames in classes A and B give "A|B|".
        serializeStackTrace(exception, stackClasses, stackMethods, stackLines, stackFiles);

        exceptionCommand = exceptionCommand.addArgToPayload(getExceptionCode(exception));
        exceptionCommand = exceptionCommand.addArgToPayload(jvmCommand.toString());
        exceptionCommand = exceptionCommand.addArgToPayload(exception.getClass().getName());
        // getMessage can be null, and it is added as returned.
        exceptionCommand = exceptionCommand.addArgToPayload(exception.getMessage());

        exceptionCommand = exceptionCommand.addArgToPayload(stackClasses.toString());
        exceptionCommand = exceptionCommand.addArgToPayload(stackMethods.toString());
        exceptionCommand = exceptionCommand.addArgToPayload(stackLines.toString());
        exceptionCommand = exceptionCommand.addArgToPayload(stackFiles.toString());

        return exceptionCommand;
    }

    private static void serializeStackTrace(Throwable exception, StringBuilder stackClasses, StringBuilder stackMethods, StringBuilder stackLines, StringBuilder stackFiles) {
        for (StackTraceElement stackTraceElement : exception.getStackTrace()) {
            stackClasses.append(stackTraceElement.getClassName()).append("|");
            stackMethods.append(stackTraceElement.getMethodName()).append("|");
            stackLines.append(stackTraceElement.getLineNumber()).append("|");
            // A missing file name is appended as the text "null", and line numbers can be negative
            // when unknown or native.
            stackFiles.append(stackTraceElement.getFileName()).append("|");
        }
    }

    private static Object getExceptionCode(Throwable exception) {
        // Matching is by simple name, so any class with one of these names maps to its code while
        // subclasses with other names fall to default. Codes are ExceptionType ordinals, so
        // reordering that enum changes the values sent; the default returns the full class name as
        // a String, which the thrower tells apart with instanceof.
        switch (exception.getClass().getSimpleName()) {
            case "IOException":
                return ExceptionType.IO_EXCEPTION.ordinal();
            case "FileNotFoundException":
                return ExceptionType.FILE_NOT_FOUND_EXCEPTION.ordinal();
            case "RuntimeException":
                return ExceptionType.RUNTIME_EXCEPTION.ordinal();
            case "ArithmeticException":
                return ExceptionType.ARITHMETIC_EXCEPTION.ordinal();
            case "IllegalArgumentException":
                return ExceptionType.ILLEGAL_ARGUMENT_EXCEPTION.ordinal();
            case "IndexOutOfBoundsException":
            case "StringIndexOutOfBoundsException":
            case "ArrayIndexOutOfBoundsException":
                return ExceptionType.INDEX_OUT_OF_BOUNDS_EXCEPTION.ordinal();
            case "NullPointerException":
                return ExceptionType.NULL_POINTER_EXCEPTION.ordinal();
            default:
                return exception.getClass().getName();
        }
    }
}
