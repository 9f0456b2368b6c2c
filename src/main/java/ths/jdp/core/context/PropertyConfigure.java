/*
 * Reads /jdp.properties from the classpath once, as UTF-8, when the class is first loaded. A
 * missing file leaves the table empty, while a read error fails class initialisation with an
 * IllegalStateException.
 */
package ths.jdp.core.context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * jdp.properties中的配置，同名的-D系统属性优先
 */
public class PropertyConfigure {

    private static final Properties properties = new Properties();

    static {
        try (InputStream in = PropertyConfigure.class.getResourceAsStream("/jdp.properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 未配置时返回null */
    public static Object getProperty(String key) {
        // With -Dk=1 set and k=2 in the file this returns "1"; with only the file entry it returns
        // "2". The return type is Object, but the value is always a String or null.
        return System.getProperty(key, properties.getProperty(key));
    }
}
