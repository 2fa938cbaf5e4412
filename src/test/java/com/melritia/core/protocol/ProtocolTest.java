/*
 * Checks that a command encoded by CommandEncoder for in-memory use is decoded by CommandDecoder
 * into an equal command, with a nested GET_TYPE command and one argument of each scalar kind.
 */
package com.melritia.core.protocol;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.sdk.internal.ConnectionType;
import org.junit.jupiter.api.Test;

import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProtocolTest {

    @Test
    void everyTypeSurvivesEncodingAndDecoding() {
        JvmCommand type = new JvmCommand(RuntimeLib.Perl, JvmCommandType.GET_TYPE, new Object[]{"java.lang.Math"});
        // The Polish letters take more than one byte each in the string encoding, and 1L << 40 is
        // outside int range, so neither value can pass unless its width is kept.
        JvmCommand command = new JvmCommand(RuntimeLib.Perl, JvmCommandType.INVOKE_STATIC_METHOD,
                new Object[]{type, "zażółć", -7, true, 1.5f, (byte) -3, 'c', 1L << 40, -2.25});
        byte[] message = new CommandEncoder().encode(command, ConnectionType.IN_MEMORY, Optional.empty());
        assertEquals(command, new CommandDecoder(message).decode());
    }
}
