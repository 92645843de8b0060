/*
 * Loads config.properties from the classpath root once, when the class initializes, into one
 * Properties object shared through the eager singleton; callers then read values by key.
 */
package com.calnelor.oidc.connecter.help;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * @Description: 读取config.properties中的配置
 */
public class Config {

    private static final Config INSTANCE = new Config();

    private final Properties properties = new Properties();

    private Config() {
        try (InputStream in = Config.class.getResourceAsStream("/config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // The failure is thrown from static initialization, so the first use of Config fails
            // with ExceptionInInitializerError and every later use fails with
            // NoClassDefFoundError.
            throw new UncheckedIOException("config.properties could not be read", e);
        }
    }

    public static Config getInstance() {
        return INSTANCE;
    }

    /**
     * @param key
     * @Description: 未配置的key返回null
     */
    public String getConfigByKey(String key) {
        return properties.getProperty(key);
    }
}
