/*
 * Assigns a new value to a static field by reflection, using the Class, field name and value from
 * the payload, and reports the assignment as a string.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

import java.lang.reflect.Field;

public class SetStaticFieldHandler extends Handler {

    private final int requiredArgumentsCount = 3;

    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    public Object process(JvmCommand command) throws Exception {
        if (command.getPayload().length < getRequiredArgumentsCount()) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());
        }

        Class<?> classToLoad = (Class) command.getPayload()[0];
        String fieldName = (String) command.getPayload()[1];
        Object newValue = command.getPayload()[2];


        // Unlike GetStaticFieldHandler, getField finds only public fields but also includes
        // inherited ones.
        Field field = classToLoad.getField(fieldName);
        field.set(null, newValue);
        // The returned String counts as a simple type, so JvmHandler replies inline instead of
        // caching it.
        return "Field set to: " + newValue;


    }
}
