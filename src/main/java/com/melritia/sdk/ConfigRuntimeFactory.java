/*
 * Builds a RuntimeContext for a given runtime from a configuration source. Each runtime method
 * delegates to getRuntimeContext, which resolves the configuration, stores license key and working
 * directory globally, and turns the configured channel type into in-memory, TCP or WebSocket
 * connection data. It then obtains the context and loads every configured module into it before
 * returning. Relative module paths are resolved against the configuration file's directory or the
 * JVM working directory.
 */
package com.melritia.sdk;

import com.melritia.sdk.internal.AbstractConfigRuntimeFactory;
import com.melritia.sdk.tools.JsonResolver;
import com.melritia.utils.RuntimeName;
import com.melritia.utils.RuntimeNameHandler;
import com.melritia.utils.UtilsConst;
import com.melritia.utils.connectiondata.IConnectionData;
import com.melritia.utils.connectiondata.InMemoryConnectionData;
import com.melritia.utils.connectiondata.TcpConnectionData;
import com.melritia.utils.connectiondata.WsConnectionData;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.file.Paths;

public class ConfigRuntimeFactory implements AbstractConfigRuntimeFactory {

    /**
     * Accepted spellings, compared after lowercasing, so "WS" or "InMemory" also match.
     */
    private static final String[] IN_MEMORY_CONNECTION_TYPES = {"inmemory", "memory"};
    private static final String[] WEB_SOCKET_CONNECTION_TYPES = {"websocket", "ws"};
    private static final String[] TCP_CONNECTION_TYPES = {"tcp"};

    /**
     * Given to every JsonResolver, and when the resolver reports it is a path, also used to find
     * the directory relative modules resolve against.
     */
    private final String configSource_;

    public ConfigRuntimeFactory(String configSource) {
        this.configSource_ = configSource;
    }

    @Override
    public RuntimeContext clr(String configName) {
        return getRuntimeContext(RuntimeName.Clr, configName);
    }

    @Override
    public RuntimeContext jvm(String configName) {
        return getRuntimeContext(RuntimeName.Jvm, configName);
    }

    @Override
    public RuntimeContext netcore(String configName) {
        return getRuntimeContext(RuntimeName.Netcore, configName);
    }

    @Override
    public RuntimeContext perl(String configName) {
        return getRuntimeContext(RuntimeName.Perl, configName);
    }

    @Override
    public RuntimeContext ruby(String configName) {
        return getRuntimeContext(RuntimeName.Ruby, configName);
    }

    @Override
    public RuntimeContext nodejs(String configName) {
        return getRuntimeContext(RuntimeName.Nodejs, configName);
    }

    @Override
    public RuntimeContext python(String configName) {
        return getRuntimeContext(RuntimeName.Python, configName);
    }

    @Override
    public RuntimeContext php(String configName) {
        return getRuntimeContext(RuntimeName.Php, configName);
    }

    @Override
    public RuntimeContext python27(String configName) {
        return getRuntimeContext(RuntimeName.Python27, configName);
    }

    private RuntimeContext getRuntimeContext(RuntimeName runtime, String configName) {
        // Each call builds its own resolver from the source, so nothing is kept in this factory
        // between calls.
        JsonResolver jsonResolver = new JsonResolver(configSource_);

        // license key and working directory are optional in the configuration
        try {
            // These go into static UtilsConst settings, so each call overwrites values shared by
            // everything reading them; if a read fails, the previous value stays.
            UtilsConst.setLicenseKey(jsonResolver.getLicenseKey());
        } catch (Exception e) {

        }
        try {
            UtilsConst.setMelritiaWorkingDirectory(jsonResolver.getWorkingDirectory());
        } catch (Exception e) {

        }

        // The channel type is lowercased before matching, so "Tcp" becomes "tcp".
        String connType = jsonResolver.getChannelType(RuntimeNameHandler.getName(runtime), configName).toLowerCase();
        IConnectionData connData = null;

        if (contains(IN_MEMORY_CONNECTION_TYPES, connType)) {
            connData = new InMemoryConnectionData();
        } else if (contains(TCP_CONNECTION_TYPES, connType)) {
            try {
                // TCP needs both host and port; the checked UnknownHostException this constructor
                // can raise is rethrown unchecked.
                connData = new TcpConnectionData(
                        jsonResolver.getChannelHost(
                                RuntimeNameHandler.getName(runtime),
                                configName
                        ),
                        jsonResolver.getChannelPort(
                                RuntimeNameHandler.getName(runtime),
                                configName
                        )
                );
            } catch (UnknownHostException e) {
                throw new RuntimeException(e);
            }
        } else if (contains(WEB_SOCKET_CONNECTION_TYPES, connType)) {
            // WebSocket uses only the host value, which Interpreter later turns into a URI.
            connData = new WsConnectionData(
                    jsonResolver.getChannelHost(
                            RuntimeNameHandler.getName(runtime),
                            configName
                    )
            );
        } else {
            // Any other channel type, including an empty one, stops here before a context is
            // obtained.
            throw new RuntimeException("Invalid connection type. Use inmemory, tcp or websocket");
        }

        RuntimeContext rtmCtx = RuntimeContext.getInstance(
                runtime,
                connData
        );

        // Modules are loaded before returning, so the caller gets a context with its libraries
        // already loaded.
        loadModules(runtime, configName, jsonResolver, rtmCtx);

        return rtmCtx;
    }

    private void loadModules(RuntimeName runtime, String configName, JsonResolver jsonResolver, RuntimeContext rtmCtx) {
        // Entries are used as written, without trimming. "".split(",") yields one empty entry, and
        // "a.jar,,b.jar" yields three, the empty ones being skipped below.
        String[] modules = jsonResolver.getModules(RuntimeNameHandler.getName(runtime), configName).split(",");
        String configDirectoryAbsolutePath = System.getProperty("user.dir");

        if (jsonResolver.isConfigSourcePath()) {
            // When the source is a path, relative modules resolve against the configuration file's
            // directory instead of user.dir. Example: source "cfg/app.json" with working directory
            // D and module "lib/a.jar" loads D/cfg/lib/a.jar.
            configDirectoryAbsolutePath = Paths.get(configSource_).toAbsolutePath().getParent().toString();
        }

        for (String module : modules) {
            if (!module.isEmpty()) {
                if (Paths.get(module).isAbsolute()) {
                    rtmCtx.loadLibrary(module);
                } else {
                    rtmCtx.loadLibrary(configDirectoryAbsolutePath + File.separator + module);
                }
            }
        }
    }

    private static boolean contains(String[] array, String value) {
        // Matching is exact and case-sensitive, which is why the channel type is lowercased first.
        for(String item : array) {
            if(item.equals(value)) {
                return true;
            }
        }
        return false;
    }

}
