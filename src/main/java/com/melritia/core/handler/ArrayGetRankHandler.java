/*
 * Reports how many array dimensions payload[0] has, and 1 for a List, Map or Dictionary; any other
 * value throws.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;

import java.util.Dictionary;
import java.util.List;
import java.util.Map;

public class ArrayGetRankHandler extends Handler {

    @Override
    Object process(JvmCommand command) throws Exception {
        if(command.getPayload()[0] instanceof Object[]) {
            int rank = 0;
            // Adds one per array level while walking component types. Object[][] gives 2, and
            // int[][] also matches Object[] and gives 2.
            for (Class<?> type = command.getPayload()[0].getClass(); type.isArray(); type = type.getComponentType()) {
                rank++;
            }
            return rank;
        } else if (command.getPayload()[0] instanceof List || command.getPayload()[0] instanceof Map
                || command.getPayload()[0] instanceof Dictionary) {
            return 1;
        }
        throw new Exception(String.format("Cannot get rank of %s", command.getPayload()[0]));
    }

}
