/*
 * Maps JVM type names to Type constants and renders Type values as Java keywords. generateCommand
 * turns primitives, String and primitive arrays into constants; any other name is queued in the
 * shared handlers.typesToAnalyze and returned as a string. generateCode writes a keyword for
 * scalar constants and hands everything else to the CLASS_NAME handler.
 */
package com.melritia.core.generator.handler.shared;

import com.melritia.core.generator.handler.GeneratorHandler;
import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.Type;

import java.io.File;

public class SharedTypeHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {

        // The cast requires a String; any other input throws ClassCastException.
        String type = (String)analyzedObject;
        // Primitives, String and primitive arrays map to Type constants. UNSIGNED_INTEGER and
        // UNSIGNED_LONG_LONG fold into INTEGER and LONG.
        switch (type){
            case "void": return Type.COMMAND;
            case "java.lang.String": return Type.STRING;
            case "int": return Type.INTEGER;
            case "boolean": return Type.BOOLEAN;
            case "float": return Type.FLOAT;
            case "byte": return Type.BYTE;
            case "char": return Type.CHAR;
            case "long": return Type.LONG;
            case "double": return Type.DOUBLE;
            // Array cases match JVM names as given by Class.getName, such as "[I" for int[].
            case "[Z": return Type.BOOLEAN_ARRAY;
            case "[B": return Type.BYTE_ARRAY;
            case "[S": return Type.SHORT_ARRAY;
            case "[I": return Type.INTEGER_ARRAY;
            case "[J": return Type.LONG_ARRAY;
            case "[F": return Type.FLOAT_ARRAY;
            case "[D": return Type.DOUBLE_ARRAY;
            case "[C": return  Type.CHAR_ARRAY;
            case "UNSIGNED_INTEGER": return Type.INTEGER;
            case "UNSIGNED_LONG_LONG": return Type.LONG;
        }

        // Reached for any unlisted name, such as "java.util.List" or "[Lcom.x.Foo;".
        complexCommandTypeGenerator(handlers, analyzedObject);

        // The raw name is returned, so object-array names keep their "[L" prefix.
        return analyzedObject.toString();
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers){
        // Each scalar branch appends the keyword plus one space, giving "int " rather than "int".
        if(Type.COMMAND.equals(usedObject)){
            existingStringBuilder.append("void");
            existingStringBuilder.append(" ");
        }
        else if(Type.STRING.equals(usedObject)){
            existingStringBuilder.append("String");
            existingStringBuilder.append(" ");
        }
        else if(Type.INTEGER.equals(usedObject) || Type.UNSIGNED_INTEGER.equals(usedObject)){
            existingStringBuilder.append("int");
            existingStringBuilder.append(" ");
        }
        else if(Type.BOOLEAN.equals(usedObject)) {
            existingStringBuilder.append("boolean");
            existingStringBuilder.append(" ");
        }
        else if (Type.FLOAT.equals(usedObject)){
            existingStringBuilder.append("float");
            existingStringBuilder.append(" ");
        }
        else if (Type.BYTE.equals(usedObject)){
            existingStringBuilder.append("byte");
            existingStringBuilder.append(" ");
        }
        else if (Type.CHAR.equals(usedObject)){
            existingStringBuilder.append("char");
            existingStringBuilder.append(" ");
        }
        else if ((Type.LONG.equals(usedObject)) || (Type.UNSIGNED_LONG_LONG.equals(usedObject))){
            existingStringBuilder.append("long");
            existingStringBuilder.append(" ");
        }
        else if (Type.DOUBLE.equals(usedObject)){
            existingStringBuilder.append("double");
            existingStringBuilder.append(" ");
        }
        else{
            // Every other value, including array constants like Type.INTEGER_ARRAY and class-name
            // strings, goes through the CLASS_NAME handler.
            handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCode(existingStringBuilder, commonCommand, usedObject, handlers);
            existingStringBuilder.append(" ");
        }
    }

    /**
     * Adds the class to handlers.typesToAnalyze unless an entry with the same getName() exists, so
     * a type used repeatedly is queued once.
     */
    private void complexCommandTypeGenerator(Handlers handlers, Object analyzedObject) {
        String clazzName = analyzedObject.toString();
        if(analyzedObject.toString().startsWith("[L"))
        {
            // Drops the "[L" marker so the element class is looked up.
            clazzName = clazzName.replace("[L","");
        }
        String finalClazzName = clazzName;
        if(handlers.typesToAnalyze.stream().noneMatch(clazz -> clazz.getName().equals(finalClazzName))){
            // Resolved by GeneratorHandler.getClass against the working directory taken from
            // user.dir.
            Class<?> classToBeGenerated = GeneratorHandler.getClass(finalClazzName, new File(System.getProperty("user.dir")));
            handlers.typesToAnalyze.add(classToBeGenerated);

        }

    }
}
