/*
 * Finds the license key, first in a JSON license file in the working directory and otherwise from
 * UtilsConst. In the file, the ActivateResult object holds a Value string that is itself JSON, and
 * its licenceKey field is the key.
 */
package com.melritia.sdk.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melritia.utils.UtilsConst;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ActivationHelper {

    public static String getLicenseKey() {
        String licenseKeyFromFile;
        try {
            licenseKeyFromFile = getLicenseKeyFromFile();
        } catch (Exception e) {
            return UtilsConst.getLicenseKey();
        }
        return licenseKeyFromFile;
    }

    private static String getLicenseKeyFromFile() throws Exception {
        // Plain concatenation, so the working directory string must end with a separator.
        String filePath = UtilsConst.getMelritiaWorkingDirectory() + "melritia.lic";
        File file = new File(filePath);

        if (!file.exists()) {
            throw new FileNotFoundException("License file not found.");
        }

        try (FileReader reader = new FileReader(file)) {
            // Parse the JSON file
            JsonObject jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject activateResult = jsonObject.getAsJsonObject("ActivateResult");

            if (activateResult != null) {
                // Parse the nested Value element, which contains the actual license data
                JsonObject innerDoc = JsonParser.parseString(activateResult.get("Value").getAsString()).getAsJsonObject();
                JsonElement licenseKeyElement = innerDoc.get("licenceKey");

                if (licenseKeyElement != null) {
                    return licenseKeyElement.getAsString();
                } else {
                    throw new IllegalStateException("License key not found in the ActivateResult.");
                }
            } else {
                throw new IllegalStateException("ActivateResult element not found in the JSON response.");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
