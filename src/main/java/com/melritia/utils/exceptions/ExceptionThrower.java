/*
 * Rebuilds and throws the exception that an EXCEPTION command describes, in the layout
 * ExceptionSerializer writes. It reads the message at index 3, the stack from indexes 4 to 7 when
 * present, and the code at index 0: a String names an unmapped class, an integer selects an
 * ExceptionType by ordinal. Every path ends in a throw, with I/O and file-not-found codes thrown
 * as the unchecked UncheckedIOException and UncheckedFileNotFoundException types.
 */
package com.melritia.utils.exceptions;

import com.melritia.sdk.core.ExceptionType;
import com.melritia.sdk.core.JvmCommand;

public class ExceptionThrower {

    public static void throwException(JvmCommand jvmCommandException) {
        String exceptionMessage = (String) jvmCommandException.getPayload()[3];

        StackTraceElement[] stackTrace;

        // A length above 7 means indexes 4 to 7 exist; a shorter payload leaves the rebuilt
        // exception with an empty stack.
        if (jvmCommandException.getPayload().length > 7) {

            stackTrace = getLocalStackTrace(
                    (String) jvmCommandException.getPayload()[4],
                    (String) jvmCommandException.getPayload()[5],
                    (String) jvmCommandException.getPayload()[6],
                    (String) jvmCommandException.getPayload()[7]
            );
        } else {
            stackTrace = new StackTraceElement[0];
        }

        if (jvmCommandException.getPayload()[0] instanceof String) {

            // For code "com.x.MyError" and message "bad" the text is "Internal Exception:
            // com.x.MyError bad".
            RuntimeException runtimeException = new RuntimeException("Internal Exception: " + jvmCommandException.getPayload()[0] + " " + exceptionMessage);

            runtimeException.setStackTrace(stackTrace);
            throw runtimeException;
        }

        // The integer must be an ordinal from the same ExceptionType enum the serializer used, or
        // the wrong type is chosen or the array index fails.
        ExceptionType exceptionType = ExceptionType.values()[(int) jvmCommandException.getPayload()[0]];
        switch (exceptionType) {

            // The generic and runtime codes both become a plain RuntimeException.
            case EXCEPTION:
            case RUNTIME_EXCEPTION:
                RuntimeException runtimeException = new RuntimeException(exceptionMessage);
                runtimeException.setStackTrace(stackTrace);
                throw runtimeException;

            case IO_EXCEPTION:
                UncheckedIOException uncheckedIOException = new UncheckedIOException(exceptionMessage);
                uncheckedIOException.setStackTrace(stackTrace);
                throw uncheckedIOException;

            case ARITHMETIC_EXCEPTION:
                ArithmeticException arithmeticException = new ArithmeticException(exceptionMessage);
                arithmeticException.setStackTrace(stackTrace);
                throw arithmeticException;

            case NULL_POINTER_EXCEPTION:
                NullPointerException nullPointerException = new NullPointerException(exceptionMessage);
                nullPointerException.setStackTrace(stackTrace);
                throw nullPointerException;

            case FILE_NOT_FOUND_EXCEPTION:
                UncheckedFileNotFoundException uncheckedFileNotFoundException = new UncheckedFileNotFoundException(exceptionMessage);
                uncheckedFileNotFoundException.setStackTrace(stackTrace);
                throw uncheckedFileNotFoundException;

            case ILLEGAL_ARGUMENT_EXCEPTION:
                IllegalArgumentException illegalArgumentException = new IllegalArgumentException(exceptionMessage);
                illegalArgumentException.setStackTrace(stackTrace);
                throw illegalArgumentException;

            case INDEX_OUT_OF_BOUNDS_EXCEPTION:
                IndexOutOfBoundsException indexOutOfBoundsException = new IndexOutOfBoundsException(exceptionMessage);
                indexOutOfBoundsException.setStackTrace(stackTrace);
                throw indexOutOfBoundsException;

            // Reached by any ExceptionType value without its own case; the whole payload goes into
            // the message.
            default:
                throw new RuntimeException("Unable to process Exception: " + jvmCommandException.payloadToString());
        }
    }

    private static StackTraceElement[] getLocalStackTrace(String stackTraceClasses, String stackTraceMethods, String stackTraceLines, String stackTraceFiles) {
        String[] stackClasses = stackTraceClasses.split("\\|");
        String[] stackMethods = stackTraceMethods.split("\\|");
        String[] stackLines = stackTraceLines.split("\\|");
        String[] stackFiles = stackTraceFiles.split("\\|");

        // The length comes from the line-number strings; split drops trailing empty strings, so
        // "12|40|" gives two frames.
        StackTraceElement[] result = new StackTraceElement[stackLines.length];

        for (int i = 0; i < stackLines.length; i++) {
            // The four arrays are read by the same index because the serializer writes one entry
            // per frame into each string.
            result[i] = new StackTraceElement(stackClasses[i], stackMethods[i], stackFiles[i], Integer.parseInt(stackLines[i]));
        }

        return result;
    }

}
