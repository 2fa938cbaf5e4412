/*
 * Reads a static field's value by reflection, taking the Class from payload[0] and the field name
 * from payload[1].
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

public class GetStaticFieldHandler extends Handler {

    private final int requiredArgumentsCount = 2;

    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    public Object process(JvmCommand command) throws Exception {

        if (command.getPayload().length < getRequiredArgumentsCount()) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());
        }

        Class<?> classToLoad = (Class) command.getPayload()[0];
        String field = command.getPayload()[1].toString();
        // getDeclaredField sees only fields declared on that class itself, not inherited ones, and
        // passing null as the instance works only for static fields.
        return classToLoad.getDeclaredField(field).get(null);

    }
}
