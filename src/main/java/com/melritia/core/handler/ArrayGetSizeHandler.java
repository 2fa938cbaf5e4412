/*
 * Returns the element count of payload[0]: an array's length, or the size of a List, Map or
 * Dictionary. Any other value throws, including a primitive array such as int[].
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;

import java.util.Dictionary;
import java.util.List;
import java.util.Map;

public class ArrayGetSizeHandler extends Handler {

    @Override
    Object process(JvmCommand command) throws Exception {
        if(command.getPayload()[0] instanceof Object[]) {
            // For a multidimensional array this is only the outer length; an Object[3][5] gives 3.
            return ((Object[]) command.getPayload()[0]).length;
        } else if (command.getPayload()[0] instanceof List) {
            return ((List) command.getPayload()[0]).size();
        } else if (command.getPayload()[0] instanceof Map) {
            return ((Map) command.getPayload()[0]).size();
        } else if (command.getPayload()[0] instanceof Dictionary) {
            return ((Dictionary) command.getPayload()[0]).size();
        }
        throw new Exception(String.format("Cannot get size of %s", command.getPayload()[0]));
    }

}
