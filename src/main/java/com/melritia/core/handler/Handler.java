/*
 * Base for command handlers: handleCommand first replaces any nested JvmCommand in the payload
 * with its evaluated result, then calls the subclass's process on the resolved payload.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;

import java.util.Map;

public abstract class Handler {

    /**
     * Built from a separate JvmHandler, so nested commands go to that object's handler instances.
     */
    private static final Map<JvmCommandType, Handler> HANDLER_MAP = new JvmHandler().HANDLERS;

    abstract Object process(JvmCommand command) throws Exception;

    public Object handleCommand(JvmCommand command) throws Exception {
        if (JvmCommandType.GENERATE_LIB == command.getCommandType()) {
            return process(command);
        }

        iterate(command);

        return process(command);
    }

    void iterate(JvmCommand command) throws Exception {
        for (int i = 0; i < command.getPayload().length; i++) {
            if (command.getPayload()[i].getClass() == JvmCommand.class) {
                JvmCommand innerCommand = (JvmCommand) command.getPayload()[i];
                // Overwrites the payload slot in place; the inner handleCommand recurses, so
                // nesting of any depth is resolved innermost first.
                command.getPayload()[i] = HANDLER_MAP.get(innerCommand.getCommandType()).handleCommand(innerCommand);
            }
        }
    }
}
