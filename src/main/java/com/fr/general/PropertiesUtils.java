package com.fr.general;

import com.fr.base.FRContext;

import java.io.InputStream;
import java.util.Properties;

/**
 * Properties files of the environment's resources: sequence.properties names the self increasing key of a table
 * (table.increaseKey), insertIgnoreColumn.properties the columns an insert leaves out (table.ignoreColumns).
 */
public class PropertiesUtils {

    private static Properties sequenceProperties = new Properties();

    private PropertiesUtils() {
    }

    public static void initSequenceProperties() {
        sequenceProperties = getProperties("sequence");
    }

    public static Properties getSequenceProperties() {
        return sequenceProperties;
    }

    /**
     * @return the properties of the file of the name, none when there is no such file
     */
    public static Properties getProperties(String name) {
        Properties properties = new Properties();
        try {
            InputStream in = FRContext.getCurrentEnv().readResource(name + ".properties");
            if (in != null) {
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return properties;
    }
}
