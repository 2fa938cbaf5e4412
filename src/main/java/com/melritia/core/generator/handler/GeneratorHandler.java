/*
 * Generates Java source from analyzed types and builds the native-backed optimized transmitter.
 * analyze reads the classes in a jar and collects one generated command per type into a
 * GENERATE_LIB command. generate renders each entry of such a command through the handler
 * registered for its command type and writes one .java file per entry into package folders. For
 * the transmitter, a fixed class is written that loads a native library; compileClass,
 * getClassFromUrl and getClassObject then compile, load and instantiate it. Load failures are
 * printed and return null, while getClassObject returns the exception object instead of throwing.
 */
package com.melritia.core.generator.handler;

import com.melritia.core.analyzer.InterfaceAnalyzer;
import com.melritia.core.handler.loadlibrary.JvmClassLoader;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.utils.HandlerUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public class GeneratorHandler {

    public JvmCommand analyze(String jarPath) {
        Handlers handlers = new Handlers();
        // typesToAnalyze lives in the Handlers instance that is passed down to every handler, so
        // the handlers can append further types while the loop runs.
        handlers.typesToAnalyze.addAll(InterfaceAnalyzer.returnClassesFromJar(jarPath));
        JvmCommand structuredCommandForClass = new JvmCommand(RuntimeLib.Jvm, JvmCommandType.GENERATE_LIB, new Object[]{});
        // The loop walks the list by index instead of iterating a snapshot, so any types added while
        // generating are processed too; analyzed types stay listed, so none is queued twice.
        for (int i = 0; i < handlers.typesToAnalyze.size(); i++) {
            // Each type's GET_TYPE command is appended in list order, so payload index i
            // corresponds to typesToAnalyze index i.
            structuredCommandForClass = structuredCommandForClass.addArgToPayload(handlers.GENERATOR_HANDLER.get(JvmCommandType.GET_TYPE).generateCommand(handlers.typesToAnalyze.get(i), structuredCommandForClass, handlers));
        }
        return structuredCommandForClass;
    }

    public ArrayList<File> generate(JvmCommand command, String filePath) {
        // A fresh Handlers is created for every call, so no handler state carries over between
        // generations.
        Handlers generatorHandlers = new Handlers();
        ArrayList<File> generatedFiles = new ArrayList<>();
        for (int i = 0; i < command.getPayload().length; i++) {
            StringBuilder stringBuilder = new StringBuilder();
            Object payloadItem = command.getPayload()[i];
            // A non-command element aborts the run, but files written for earlier elements stay on
            // disk.
            if (!(payloadItem instanceof JvmCommand)) {
                throw new IllegalArgumentException("Argument is not type of JvmCommand GetType command");
            }
            generatorHandlers.GENERATOR_HANDLER.get(((JvmCommand) payloadItem).getCommandType()).generateCode(stringBuilder, command, payloadItem, generatorHandlers);
            // The first payload element is the fully qualified class name; for example "com.a.B"
            // with filePath "out" produces out/com/a/B.java.
            generatedFiles.add(generateClassFile(stringBuilder, ((JvmCommand) payloadItem).getPayload()[0].toString(), filePath));
        }
        return generatedFiles;
    }

    /**
     * Only payload element 0 is read, and it is used as the native library's base name.
     */
    public File generateOptimizedTransmitter(JvmCommand command, String filePath ) {
        StringBuilder optimizedTransmitterStringBuilder = new StringBuilder();

        // Add imports
        optimizedTransmitterStringBuilder.append("import java.util.Locale;");
        optimizedTransmitterStringBuilder.append(System.getProperty("line.separator"));
        optimizedTransmitterStringBuilder.append("import com.melritia.core.generator.IOptimizedTransmitter;");
        optimizedTransmitterStringBuilder.append(System.getProperty("line.separator"));

        // Add class declaration
        optimizedTransmitterStringBuilder.append("public class JvmOptimizedTransmitter implements IOptimizedTransmitter {");
        optimizedTransmitterStringBuilder.append(System.getProperty("line.separator"));

        // Add constructor
        optimizedTransmitterStringBuilder.append("public JvmOptimizedTransmitter(){}");
        optimizedTransmitterStringBuilder.append(System.getProperty("line.separator"));

        // Add static block
        String libraryName = toJavaStringContent(command.getPayload()[0].toString());
        // The generated block uses the same OS test as TransmitterOptimizer; for the name "opt" it
        // loads opt.dll on Windows, libopt.dylib on macOS and libopt.so otherwise, all from the
        // X64 folder.
        optimizedTransmitterStringBuilder.append("static { String dir = System.getProperty(\"user.dir\");\n" +
                "        if (System.getProperty(\"os.name\").toLowerCase(Locale.ROOT).contains(\"win\")) {\n" +
                "            System.load(dir + \"\\\\Binaries\\\\Native\\\\Windows\\\\X64\\\\")
                .append(libraryName).append(".dll\");\n")
                .append("} else if (System.getProperty(\"os.name\").toLowerCase(Locale.ROOT).contains(\"mac\")) {\n")
                .append("            System.load(dir + \"/Binaries/Native/MacOs/X64/lib").append(libraryName).append(".dylib\");\n")
                .append("        } else {\n")
                .append("            System.load(dir + \"/Binaries/Native/Linux/X64/lib").append(libraryName).append(".so\");\n")
                .append("        }\n}");
        optimizedTransmitterStringBuilder.append(System.getProperty("line.separator"));


        optimizedTransmitterStringBuilder.append("public static native int method(int var0);");
        optimizedTransmitterStringBuilder.append(System.getProperty("line.separator"));

        // Add method
        optimizedTransmitterStringBuilder.append("public Object execute(Object[] var1) {\n" +
                "        return method((Integer)var1[2]);\n" +
                "    }");
        optimizedTransmitterStringBuilder.append(System.getProperty("line.separator"));

        // Add closing bracket for the class
        optimizedTransmitterStringBuilder.append("}");
        // The class has no package, so its file lands directly in filePath.
        return generateClassFile(optimizedTransmitterStringBuilder, "JvmOptimizedTransmitter", filePath);
    }

    /**
     * Escapes a value for use inside a Java string literal: a backslash or quote gets a leading
     * backslash, and characters below 0x20 or DEL become three-digit octal escapes, so a newline
     * (10) becomes \012.
     */
    private static String toJavaStringContent(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '"') {
                escaped.append('\\').append(c);
            } else if (c < 0x20 || c == 0x7f) {
                escaped.append(String.format("\\%03o", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public void compileClass(File sourceFile){
        // This needs a runtime that ships a compiler; ToolProvider returns null when none is
        // available.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // With no -d option, javac writes the .class file beside the source, which is why callers
        // load from the source directory. Output goes to the standard streams, and a failed
        // compilation throws.
        if (compiler.run(null, null, null, sourceFile.getPath()) != 0) {
            throw new IllegalStateException("Unable to compile " + sourceFile.getPath());
        }
    }

    /**
     * The loader's parent is this class's own loader, so the loaded class can resolve anything
     * GeneratorHandler can see; on failure the error is printed and null is returned.
     */
    public static Class<?> getClass(String className, File userLocation) {
        Class<?> loadedClass = null;
        try {
            JvmClassLoader jvmClassLoader = new JvmClassLoader(new URL[]{}, GeneratorHandler.class.getClassLoader());
            jvmClassLoader.addUrl(userLocation.toURI().toURL());
            loadedClass = jvmClassLoader.loadClass(className);
        } catch (ClassNotFoundException | MalformedURLException e) {
            e.printStackTrace();
        }
        return loadedClass;
    }

    public Class<?> getClassFromUrl(String className, File classPath) {
        Class<?> loadedClass = null;
        try {
            // A URLClassLoader built without a parent delegates to the system class loader, which
            // must be able to resolve IOptimizedTransmitter. A new loader per call means a
            // recompiled class with the same name is loaded fresh.
            URLClassLoader classLoader = new URLClassLoader(new URL[]{classPath.toURI().toURL()});
            loadedClass = classLoader.loadClass(className);
        } catch (ClassNotFoundException | MalformedURLException e) {
            e.printStackTrace();
        }
        return loadedClass;
    }

    /**
     * No arguments means the public no-argument constructor is used; otherwise a public
     * constructor is looked up by the runtime types that HandlerUtils derives from the arguments.
     * Every failure, including a NullPointerException from a null class, reaches the outer catch
     * and is returned as the result.
     */
    public Object getClassObject(Class<?> compiledClass, Object... constructorArguments) {
        try {
            if (constructorArguments.length == 0) {
                try {
                    return compiledClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                    throw e;
                }
            } else {
                try {
                    Class<?>[] argumentTypes = HandlerUtils.getArgumentTypes(constructorArguments);

                    Constructor<?> constructor = compiledClass.getConstructor(argumentTypes);
                    return constructor.newInstance(constructorArguments);
                } catch (InstantiationException | IllegalAccessException | NoSuchMethodException |
                         InvocationTargetException e) {
                    e.printStackTrace();
                    System.out.println("EXCEPTION CAUSE: " + String.valueOf(e.getCause()));
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    /**
     * The File is returned even when creating or writing it failed, because IOExceptions are only
     * printed.
     */
    private File generateClassFile(StringBuilder classStringBuilder, String classFileName, String filePath) {
        String directoryPath = generatePackageFileLocation(classFileName, filePath);
        String javaFilePath = directoryPath + File.separator + getClassNameWithoutPackage(classFileName) + ".java";
        File javaFile = new File(javaFilePath);
        try {
            if (javaFile.createNewFile()) {
                System.out.println("File created: " + javaFile.getName());
            } else {
                System.out.println("File already exists.");
            }
            // FileWriter truncates the file, so an existing file is overwritten rather than
            // appended to.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(javaFile))) {
                writer.write(classStringBuilder.toString());
            } catch (IOException e) {
                e.printStackTrace(System.out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return javaFile;
    }

    private static String generatePackageFileLocation(String classFileName, String filePath) {
        String fileLocation = packageNameToFileLocation(getPackageName(classFileName));
        // The location is appended directly to filePath: "out" plus "/com/a" gives "out/com/a",
        // and an empty package leaves just "out".
        File directory = new File(filePath + fileLocation + File.separator);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.toString();
    }

    private static String packageNameToFileLocation(String name) {
        if (name.contains(".")) {
            // quoteReplacement is needed because a Windows backslash would otherwise be read as an
            // escape in the replacement text.
            return System.getProperty("file.separator") + name.replaceAll("\\.", Matcher.quoteReplacement(File.separator));
        } else if (name.isEmpty()) {
            return "";
        } else {
            return System.getProperty("file.separator") + name;
        }
    }

    /**
     * Keeps the text before the first dot: "Report.java" gives "Report", and "a.b.c" gives "a".
     */
    private static String fileNameToClassName(String fileName) {
        if (fileName.contains(".")) {
            return fileName.split("\\.")[0];
        } else {
            return fileName;
        }
    }

    /**
     * Everything before the last dot: "com.a.B" gives "com.a", and "B" gives the empty string.
     */
    public static String getPackageName(String className) {
        if (className.contains(".")) {
            return className.substring(0, className.lastIndexOf("."));
        } else {
            return "";
        }
    }

    /**
     * Takes the last dot-separated segment: "com.a.B" gives "B", and a name without dots is
     * returned unchanged.
     */
    public static String getClassNameWithoutPackage(String className) {
        return className.split("\\.")[className.split("\\.").length - 1];
    }
}
