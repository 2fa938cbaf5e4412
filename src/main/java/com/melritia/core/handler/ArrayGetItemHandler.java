/*
 * Returns one element of the container in payload[0]. An Object array takes up to three int
 * positions, a List takes an Integer index, and a Map or Dictionary takes a key. process
 * dispatches on the runtime type of payload[0]; any other value throws.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;

public class ArrayGetItemHandler extends Handler {

    @Override
    Object process(JvmCommand command) throws Exception {
        // Only reference arrays match Object[], so an int[] or other primitive array falls through
        // to the final exception.
        if(command.getPayload()[0] instanceof Object[]) {
            return getArrayElement(command);
        } else if (command.getPayload()[0] instanceof List) {
            return getListElement(command);
        } else if (command.getPayload()[0] instanceof Map) {
            return getMapElement(command);
        } else if (command.getPayload()[0] instanceof Dictionary) {
            return getDictionaryElement(command);
        }
        throw new Exception(String.format("Cannot get element from %s", command.getPayload()[0]));
    }

    private Object getArrayElement(JvmCommand command) throws Exception {
        Object array = command.getPayload()[0];
        Object[] indexes;
        // Indexes come either as one Object[] in payload[1] or as the remaining payload items; for
        // example, [arr, 2, 0] gives indexes {2, 0}.
        if(command.getPayload()[1] instanceof Object[]) {
            indexes = (Object[]) command.getPayload()[1];
        }else{
            indexes = Arrays.copyOfRange(command.getPayload(), 1, command.getPayload().length);
        }
        // The number of indexes picks the cast, so it must match the array's depth: two indexes
        // into a one-dimensional String[] throw ClassCastException. Each index must unbox to int,
        // so a Long also throws ClassCastException.
        int arrDim = indexes.length;
        switch (arrDim){
            case 1:
                return ((Object[])array)[(int)indexes[0]];
            case 2:
                return ((Object[][])array)[(int)indexes[0]][(int)indexes[1]];
            case 3:
                return ((Object[][][])array)[(int)indexes[0]][(int)indexes[1]][(int)indexes[2]];
            default: throw new Exception("ArrayGetItemHandler exception");
        }
    }

    private Object getListElement(JvmCommand command) {
        List list = (List) command.getPayload()[0];
        // The index must be an Integer, and List.get throws for an out-of-range value.
        Integer index = (Integer) command.getPayload()[1];
        return list.get(index);
    }

    private Object getMapElement(JvmCommand command) {
        Map map = (Map) command.getPayload()[0];
        Object key = command.getPayload()[1];
        // A missing key yields null rather than an exception.
        return map.get(key);
    }

    private Object getDictionaryElement(JvmCommand command) {
        Dictionary dict = (Dictionary) command.getPayload()[0];
        Object key = command.getPayload()[1];
        return dict.get(key);
    }

}
