package com.melritia.sdk.tools;

import com.melritia.sdk.InvocationContext;
import com.melritia.sdk.tools.TypeParsingFunctions.JavaTypeParsingFunctions;
import com.melritia.sdk.tools.TypeParsingFunctions.NetcoreTypeParsingFunctions;
import com.melritia.sdk.tools.TypeParsingFunctions.NodejsTypeParsingFunctions;
import com.melritia.sdk.tools.TypeParsingFunctions.PythonTypeParsingFunctions;
import com.melritia.utils.RuntimeName;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Maintains a registry mapping result type keys to a
 * specific Java {@link Class}, and can instantiate that class with an
 * optional set of constructor-compatible arguments.
 *
 * <p><strong>Thread-safety:</strong> This class is <em>NOT</em> thread-safe.
 * If accessed from multiple threads, external synchronization is required.
 */
public final class ComplexTypeResolver {

    // ------------------------------------------------------------------ //
    //  Inner holder for value object                                      //
    // ------------------------------------------------------------------ //

    private static final class ActivatorDetails {
        final Class<?> type;
        final Object[] arguments;

        /**
         * The array is copied shallowly, so later changes to the caller's array do not reach
         * registered entries. A null array means no arguments.
         */
        ActivatorDetails(final Class<?> type, final Object[] arguments) {
            this.type = Objects.requireNonNull(type, "type");
            this.arguments = (arguments == null) ? new Object[0] : arguments.clone();
        }
    }

    /**
     * The registry: result type key → activator details. Not thread-safe.
     */
    private static final Map<String, ActivatorDetails> TYPE_MAP = new HashMap<String, ActivatorDetails>();

    /**
     * Runtimes without an entry go straight to the registered classes.
     */
    private static final Map<RuntimeName, Map<String, Function<InvocationContext, Object>>> TYPE_PARSING_FUNCTIONS =
            new EnumMap<RuntimeName, Map<String, Function<InvocationContext, Object>>>(RuntimeName.class);

    static {
        TYPE_PARSING_FUNCTIONS.put(RuntimeName.Jvm, JavaTypeParsingFunctions.PARSING_FUNCTIONS);
        TYPE_PARSING_FUNCTIONS.put(RuntimeName.Python, PythonTypeParsingFunctions.PARSING_FUNCTIONS);
        TYPE_PARSING_FUNCTIONS.put(RuntimeName.Nodejs, NodejsTypeParsingFunctions.PARSING_FUNCTIONS);
        TYPE_PARSING_FUNCTIONS.put(RuntimeName.Netcore, NetcoreTypeParsingFunctions.PARSING_FUNCTIONS);
    }

    // Eagerly-initialised singleton
    public static final ComplexTypeResolver INSTANCE = new ComplexTypeResolver();

    private ComplexTypeResolver() {
        // Prevent external instantiation
    }

    // ------------------------------------------------------------------ //
    //  Public API                                                        //
    // ------------------------------------------------------------------ //

    public void register(String resultType, Class<?> clazz, Object[] args) {
        // The first registration wins: a later call with the same key is ignored, not applied. A
        // null clazz throws NullPointerException.
        TYPE_MAP.computeIfAbsent(resultType, k -> new ActivatorDetails(clazz, args));
    }

    /**
     * Converts the result of {@code ic}: uses the parsing function registered for its
     * runtime and result type if there is one, otherwise creates a new instance of the
     * Java class registered under the result type, passing the registered arguments to
     * the first compatible constructor.
     *
     * <p>Checked constructor exceptions are re-thrown as {@link RuntimeException}s.</p>
     *
     * @param ic the invocation context whose result is converted
     * @return the converted result
     * @throws IllegalArgumentException if the result type has not been registered
     */
    public static Object convertResult(InvocationContext ic) {

        // A parsing function for the runtime and result type takes priority over a registered
        // class with the same key.
        Map<String, Function<InvocationContext, Object>> runtimeTypeParsingFunctions =
                TYPE_PARSING_FUNCTIONS.get(ic.getRuntimeName());

        if (runtimeTypeParsingFunctions != null) {
            Function<InvocationContext, Object> parsingFunction =
                    runtimeTypeParsingFunctions.get(ic.getResultType());

            if (parsingFunction != null) {
                return parsingFunction.apply(ic);
            }
        }

        // Fallback to instance creation
        ActivatorDetails details = TYPE_MAP.get(ic.getResultType());
        if (details == null) {
            throw new IllegalArgumentException(
                    "No type registered for key '" + ic.getResultType() + "'.");
        }

        // Each call builds a new instance, but every instance shares the same registered argument
        // objects.
        return createInstance(details.type, details.arguments);
    }

    // ------------------------------------------------------------------ //
    //  Internal helpers                                                  //
    // ------------------------------------------------------------------ //
    private static Object createInstance(Class<?> clazz, Object[] args) {
        try {
            // With no arguments, only a declared no-arg constructor is used. If it is missing, the
            // NoSuchMethodException becomes a RuntimeException.
            if (args.length == 0) {
                return clazz.getDeclaredConstructor().newInstance();
            }

            // getDeclaredConstructors returns constructors in no particular order, so when several
            // match, which one is chosen is not fixed.
            for (Constructor<?> ctor : clazz.getDeclaredConstructors()) {
                Class<?>[] paramTypes = ctor.getParameterTypes();
                if (paramTypes.length != args.length) {
                    continue;
                }

                boolean compatible = true;
                for (int i = 0; i < paramTypes.length && compatible; i++) {
                    // Arguments must be non-null, because each argument's runtime class is
                    // checked.
                    compatible = isAssignable(paramTypes[i], args[i].getClass());
                }

                if (compatible) {
                    return ctor.newInstance(args);
                }
            }

            throw new NoSuchMethodException("No matching constructor found for " + clazz.getName());

        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create instance of " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Failed to create instance of " + clazz.getName(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to create instance of " + clazz.getName(), e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Failed to create instance of " + clazz.getName(), e);
        }
    }

    /**
     * Only an exact boxed-to-primitive match counts: an Integer fits int but not long, and no
     * widening is applied.
     */
    private static boolean isAssignable(Class<?> paramType, Class<?> argType) {
        if (paramType.isAssignableFrom(argType)) return true;
        if (paramType.isPrimitive()) {
            return (paramType == boolean.class && argType == Boolean.class) ||
                    (paramType == byte.class && argType == Byte.class) ||
                    (paramType == short.class && argType == Short.class) ||
                    (paramType == int.class && argType == Integer.class) ||
                    (paramType == long.class && argType == Long.class) ||
                    (paramType == float.class && argType == Float.class) ||
                    (paramType == double.class && argType == Double.class) ||
                    (paramType == char.class && argType == Character.class);
        }
        return false;
    }

    /**
     * A null or blank jar loads through this class's own class loader.
     */
    public static Class<?> resolveType(String className, String jar) {
        try {
            if (jar == null || jar.trim().isEmpty()) {
                // No JAR provided — load from app classpath
                return Class.forName(className);
            }

            // Resolve JAR path and absolutize it
            final Path path = Paths.get(jar).toAbsolutePath();
            final URL jarUrl = path.toUri().toURL();

            // Create classloader with the JAR. It stays open, since the class loads the jar's other
            // classes and resources through it later.
            URLClassLoader cl = new URLClassLoader(
                    new URL[]{jarUrl},
                    ComplexTypeResolver.class.getClassLoader());
            return Class.forName(className, true, cl);
        } catch (Exception ex) {
            // Checked and runtime exceptions, such as ClassNotFoundException or a malformed path,
            // become IllegalStateException. Errors such as a failed static initializer are not
            // caught.
            throw new IllegalStateException("Unable to resolve type: " + className, ex);
        }
    }
}
