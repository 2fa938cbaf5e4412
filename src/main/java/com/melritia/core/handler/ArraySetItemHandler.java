/*
 * Writes one value into a container taken from a command payload: payload[0] is the container,
 * payload[1] the index or key, and payload[2] the value. process picks the write path from the
 * container's runtime type, checking reference arrays first, then List, Map and Dictionary, and
 * returns what that path reports.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;

import java.util.Dictionary;
import java.util.List;
import java.util.Map;

public class ArraySetItemHandler extends Handler {

    @Override
    Object process(JvmCommand command) throws Exception {
        // Only reference arrays pass this test; a primitive array such as int[] matches no branch
        // and reaches the exception below.
        if(command.getPayload()[0] instanceof Object[]) {
            return setArrayElement(command);
        } else if (command.getPayload()[0] instanceof List) {
            return setListElement(command);
        } else if (command.getPayload()[0] instanceof Map) {
            return setMapElement(command);
        } else if (command.getPayload()[0] instanceof Dictionary) {
            return setDictionaryElement(command);
        }
        throw new Exception(String.format("Cannot set element from %s", command.getPayload()[0]));
    }

    private Object setArrayElement(JvmCommand command) throws Exception {
        Object array = command.getPayload()[0];
        Object[] indexes;
        // Several indexes arrive together as one Object[], and their count picks the array depth:
        // indexes {1, 2} write array[1][2].
        if(command.getPayload()[1] instanceof Object[]) {
            indexes = (Object[]) command.getPayload()[1];
        }else{
            indexes =  new Object[] {command.getPayload()[1]};
        }
        Object value = command.getPayload()[2];
        int arrDim = indexes.length;
        switch (arrDim){
            case 1:
                ((Object[])array)[(int)indexes[0]] = value;
                break;
            case 2:
                ((Object[][])array)[(int)indexes[0]][(int)indexes[1]] = value;
                break;
            case 3:
                ((Object[][][])array)[(int)indexes[0]][(int)indexes[1]][(int)indexes[2]] = value;
                break;
            default: throw new Exception("ArrayGetItemHandler exception");
        }
        return 0;
    }

    private Object setListElement(JvmCommand command) {
        List list = (List) command.getPayload()[0];
        Integer index = (Integer) command.getPayload()[1];
        Object value = command.getPayload()[2];
        // Returns the element previously at that position; set does not grow the list, so the
        // index must already exist.
        return list.set(index, value);
    }

    private Object setMapElement(JvmCommand command) {
        Map map = (Map) command.getPayload()[0];
        Object key = command.getPayload()[1];
        Object value = command.getPayload()[2];
        return map.put(key, value);
    }

    private Object setDictionaryElement(JvmCommand command) {
        Dictionary dict = (Dictionary) command.getPayload()[0];
        Object key = command.getPayload()[1];
        Object value = command.getPayload()[2];
        return dict.put(key, value);
    }

}
