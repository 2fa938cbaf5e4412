/*
 * Reads the named public field of the object in payload[0], taking the name from payload[1] via
 * toString; extra items are ignored.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

import java.lang.reflect.Field;

public class GetInstanceFieldHandler extends Handler {

    private final int requiredArgumentsCount = 2;

    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    public Object process(JvmCommand command) throws Exception {

        if (command.getPayload().length < getRequiredArgumentsCount()) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());
        }

        Object instance = command.getPayload()[0];
        String field = command.getPayload()[1].toString();
        // getField also finds inherited public fields but fails with NoSuchFieldException for a
        // private one. A null instance throws NullPointerException here.
        Field declaredField = instance.getClass().getField(field);
        return declaredField.get(instance);

    }
}
