/*
 * Reduces reflection modifier flags to an access keyword and writes it into generated source.
 * generateCommand yields "public", "private", "protected" or "", and generateCode accepts only
 * those four strings.
 */
package com.melritia.core.generator.handler.shared;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.sdk.core.JvmCommand;

import java.lang.reflect.Modifier;

public class SharedModifierHandler implements IHandler{

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        // Needs an Integer of Modifier bits, and the first matching check wins: public static (9)
        // gives "public", package-private (0) gives "".
        Integer modifier = (Integer)analyzedObject;
        if (Modifier.isPublic(modifier)){ return "public"; }
        if (Modifier.isPrivate(modifier)){ return "private"; }
        if (Modifier.isProtected(modifier)){ return "protected"; }
        return "";
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers){
        // A line break precedes each modifier, and every case ends with a space so the next token
        // can follow.
        existingStringBuilder.append(System.getProperty("line.separator"));
        switch (usedObject.toString()){
            case "public": existingStringBuilder.append("public"); existingStringBuilder.append(" "); break;
            case "private": existingStringBuilder.append("private"); existingStringBuilder.append(" "); break;
            case "protected": existingStringBuilder.append("protected"); existingStringBuilder.append(" "); break;
            case "": existingStringBuilder.append(" "); break;
            default: throw new IllegalArgumentException("Unable to properly read modifier: " + usedObject.toString());
        }
    }
}
