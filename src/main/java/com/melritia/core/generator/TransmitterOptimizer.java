/*
 * Registers a native-backed fast path for a command. The command is wrapped in an OPTIMIZE
 * request, which is sent either to the in-process handler or through the interpreter, and an
 * EXCEPTION reply is turned into a thrown exception. Next it picks a per-OS folder under the
 * working directory, where GeneratorHandler writes, compiles, loads and instantiates the
 * JvmOptimizedTransmitter class. The instance is stored in IOptimizedTransmitter.optimizedClasses
 * under the original command's hash code. The steps must run in this order, because each one
 * consumes the file or class the previous one produced.
 */
package com.melritia.core.generator;

import com.melritia.core.generator.handler.GeneratorHandler;
import com.melritia.core.handler.JvmHandler;
import com.melritia.core.interpreter.JvmInterpreter;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.sdk.internal.ConnectionType;
import com.melritia.utils.TcpConnectionData;
import com.melritia.utils.exceptions.ExceptionThrower;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

public class TransmitterOptimizer {
    public static void optimize(JvmCommand command, JvmHandler handler, JvmInterpreter interpreter, ConnectionType connectionType, Optional<TcpConnectionData> tcpAddress){
        // The original command travels as the only payload element, so the receiver can see
        // exactly which call is to be optimized.
        JvmCommand optimizedCommand = new JvmCommand(command.getTargetRuntime(), JvmCommandType.OPTIMIZE, new Object[] {command});

        JvmCommand optimizedResponse;
        // Jvm targets are answered in-process; every other runtime goes through the interpreter,
        // using the given connection type and optional TCP address.
        if(RuntimeLib.Jvm == command.getTargetRuntime()){
            optimizedResponse = handler.handleCommand(optimizedCommand);
        } else {
            optimizedResponse = interpreter.execute(optimizedCommand, connectionType, tcpAddress);
        }
        // The check runs before any file is generated, so a failed optimization leaves nothing on
        // disk.
        if (optimizedResponse.getCommandType() == JvmCommandType.EXCEPTION) {
            ExceptionThrower.throwException(optimizedResponse);
        }
        String classPath;
        String dir = System.getProperty("user.dir");
        // detect os
        if(System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win")){
            // This folder matches the one from which the generated static block loads the native
            // library, so the source, the class file and the library all sit together.
            classPath = dir + "\\Binaries\\Native\\Windows\\X64";
        } else if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("mac")){
            classPath = dir + "/Binaries/Native/MacOs/X64";
        } else {
            classPath = dir + "/Binaries/Native/Linux/X64";
        }

        GeneratorHandler generatorHandler = new GeneratorHandler();
        File generatedClassFile = generatorHandler.generateOptimizedTransmitter(optimizedResponse, classPath);
        generatorHandler.compileClass(generatedClassFile);
        // The class is loaded from classPath because compileClass writes the class file beside its
        // source.
        Class<?> clazz = generatorHandler.getClassFromUrl("JvmOptimizedTransmitter", new File(classPath));
        // getClassObject answers a failure, a class that did not load included, with the exception,
        // which is thrown here instead of being cached as a transmitter.
        Object transmitter = generatorHandler.getClassObject(clazz);
        if (transmitter instanceof Exception) {
            throw new IllegalStateException("JvmOptimizedTransmitter could not be created", (Exception) transmitter);
        }
        // The key is the hash of the original command, not of the OPTIMIZE wrapper, and a later
        // command with the same hash replaces the stored transmitter.
        IOptimizedTransmitter.optimizedClasses.put(command.hashCode(), transmitter);
    }
}
