/*
 * Reads a JSON configuration given either as a file path or as the JSON text itself, parses it
 * once in the constructor, and answers lookups for the license key, the working directory and
 * per-runtime channel and module settings. Each runtime getter goes through getRuntime, which
 * re-reads the "runtimes" member on every call and picks the entry whose "name" equals the
 * requested config name.
 */
package com.melritia.sdk.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melritia.utils.UtilsConst;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

public class JsonResolver {

    private final String configSource_;
    private final JsonObject jsonObject;
    private JsonElement runtimes;

    public JsonResolver(String configSource) {
        configSource_ = configSource;
        String jsonText = "";
        try {
            // A string that names an existing file is read as that file's contents; any other
            // string is parsed as inline JSON, including one that cannot be a path on this
            // platform. For example, "{\"licenseKey\":\"k\"}" is not an existing file, so it is
            // parsed directly.
            if (Files.exists(Paths.get(configSource_))) {
                jsonText = new String(Files.readAllBytes(Paths.get(configSource_)));
            } else {
                jsonText = configSource_;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(String.format("Configuration source is not a valid JSON. Check your configuration:\n%s", configSource_));

        } catch (InvalidPathException e) {
            jsonText = configSource_;
        }
        try {
            // getAsJsonObject fails for valid JSON that is not an object, such as an array, so
            // that case also becomes the IllegalArgumentException.
            jsonObject = JsonParser.parseString(jsonText).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("Configuration source is not a valid JSON. Check your configuration:\n%s", configSource_));

        }
        // This runs only after parsing succeeds, so a rejected source is never passed to
        // UtilsConst.
        UtilsConst.setConfigSource(configSource_);
    }

    public String getLicenseKey() {
        try {
            // A missing key makes get return null, and the resulting exception is caught and
            // reported the same way as a non-string value.
            return jsonObject.get("licenseKey").getAsString();
        } catch (Exception ignored) {
            throw new IllegalArgumentException("License key not found in configuration source. Check your configuration source.");
        }
    }

    public String getWorkingDirectory() {
        try {
            return jsonObject.get("workingDirectory").getAsString();
        } catch (Exception ignored) {
            throw new IllegalArgumentException("Working directory not found in configuration source. Check your configuration source.");
        }
    }

    private void getRuntimes() {
        runtimes = jsonObject.get("runtimes");
    }

    /**
     * Each runtime name maps to either one config object or an array of them, and both shapes are
     * matched on their "name" field. In an array, the first item whose name matches wins.
     */
    private JsonElement getRuntime(String runtimeName, String configName) {
        getRuntimes();
        JsonElement runtime = runtimes.getAsJsonObject().get(runtimeName);
        if (runtime.isJsonArray()) {
            for (JsonElement item : runtime.getAsJsonArray()) {
                if (item.getAsJsonObject().get("name").getAsString().equals(configName)) {
                    return item;
                }
            }
        } else {
            if (runtime.getAsJsonObject().get("name").getAsString().equals(configName)) {
                return runtime;
            }
        }
        throw new IllegalArgumentException("Runtime config " + configName + " not found in configuration source for runtime "+runtimeName+". Check your configuration source.");
    }

    /**
     * The returned name is the matched one, so it always equals configName.
     */
    private String getRuntimeName(String runtimeName, String configName) {
        JsonElement runtime = getRuntime(runtimeName, configName);
        return runtime.getAsJsonObject().get("name").getAsString();
    }

    private JsonElement getChannel(String runtimeName, String configName) {
        JsonElement runtime = getRuntime(runtimeName, configName);
        return runtime.getAsJsonObject().get("channel");
    }

    public String getChannelType(String runtimeName, String configName) {
        JsonElement channel = getChannel(runtimeName, configName);
        return channel.getAsJsonObject().get("type").getAsString();
    }

    public String getChannelHost(String runtimeName, String configName) {
        JsonElement channel = getChannel(runtimeName, configName);
        return channel.getAsJsonObject().get("host").getAsString();
    }

    /**
     * getAsInt also converts numeric strings, so "port": "8080" yields 8080.
     */
    public int getChannelPort(String runtimeName, String configName) {
        JsonElement channel = getChannel(runtimeName, configName);
        return channel.getAsJsonObject().get("port").getAsInt();
    }

    public String getModules(String runtimeName, String configName) {
        JsonElement runtime = getRuntime(runtimeName, configName);

        // "modules" is optional, and its absence gives an empty string rather than an exception.
        if(runtime.getAsJsonObject().has("modules")) {
            return runtime.getAsJsonObject().get("modules").getAsString();
        }
        return "";
    }
}
