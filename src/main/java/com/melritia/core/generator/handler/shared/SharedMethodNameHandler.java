/*
 * Turns a name into a valid Java method identifier and appends it, throwing
 * IllegalArgumentException when none results; generateCommand passes its input through unchanged.
 * The steps mirror SharedClassNameHandler, except that the package part is kept and the first
 * character is lowercased.
 */
package com.melritia.core.generator.handler.shared;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.sdk.core.JvmCommand;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

public class SharedMethodNameHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers){
        String methodName = usedObject.toString();
        methodName = methodName.replaceAll("\\@","");
        methodName = methodName.replaceAll("\\-","_");
        // Leading digits are removed, so "2Fast" becomes "Fast" and then "fast".
        methodName = replaceGroup("(?m)^(\\d+).*",methodName,1,1,"");
        StringBuilder sb = new StringBuilder(methodName);
        sb.setCharAt(0, Character.toLowerCase(sb.charAt(0)));

        // Lowercasing can produce a keyword: "Class" becomes "class", and doubling its last letter
        // gives "classs".
        if(SourceVersion.isKeyword(sb.toString())){
            sb.append(sb.charAt(sb.length()-1));
        }

        if(SourceVersion.isIdentifier(sb.toString())){
            existingStringBuilder.append(sb);
        }
        else {
            throw new IllegalArgumentException("Unable to generate correct method name for: " + usedObject.toString());
        }
    }

    /**
     * Same helper as in SharedClassNameHandler: without enough matches the source comes back
     * unchanged.
     */
    private String replaceGroup(String regex, String source, int groupToReplace,
                                int groupOccurrence, String replacement) {
        Matcher m = Pattern.compile(regex).matcher(source);
        for (int i = 0; i < groupOccurrence; i++)
            if (!m.find()) return source; // pattern not met, return the original string
        return new StringBuilder(source).replace(m.start(groupToReplace), m.end(groupToReplace), replacement).toString();
    }
}
