/*
 * Turns a type name into a valid Java class identifier and appends it, throwing
 * IllegalArgumentException when none results; generateCommand passes its input through unchanged.
 * The package is stripped, "@" dropped, "-" mapped to "_", leading digits removed and the first
 * character uppercased.
 */
package com.melritia.core.generator.handler.shared;

import com.melritia.core.generator.handler.GeneratorHandler;
import com.melritia.core.generator.handler.Handlers;
import com.melritia.sdk.core.JvmCommand;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

public class SharedClassNameHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers){
        String className = GeneratorHandler.getClassNameWithoutPackage(usedObject.toString());
        className = className.replaceAll("\\@","");
        className = className.replaceAll("\\-","_");
        // Removes the digit run at the start of the first line: "3d-model" becomes "3d_model",
        // then "d_model", and finally "D_model".
        className = replaceGroup("(?m)^(\\d+).*",className,1,1,"");
        StringBuilder sb = new StringBuilder(className);
        // An empty cleaned name, such as one from "123", makes setCharAt throw
        // StringIndexOutOfBoundsException before the identifier check.
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

        if(SourceVersion.isKeyword(sb.toString())){
            // Doubling the last character turns a keyword into an identifier that is not a
            // keyword.
            sb.append(sb.charAt(sb.length()-1));
        }

        if(SourceVersion.isIdentifier(sb.toString())){
            existingStringBuilder.append(sb);
        }
        else {
            throw new IllegalArgumentException("Unable to generate correct class name for: " + usedObject.toString());
        }

    }

    /**
     * Replaces the given group of the groupOccurrence-th match; if there are fewer matches, the
     * source is returned unchanged.
     */
    private String replaceGroup(String regex, String source, int groupToReplace,
                                       int groupOccurrence, String replacement) {
        Matcher m = Pattern.compile(regex).matcher(source);
        for (int i = 0; i < groupOccurrence; i++)
            if (!m.find()) return source; // pattern not met, return the original string
        return new StringBuilder(source).replace(m.start(groupToReplace), m.end(groupToReplace), replacement).toString();
    }
}
