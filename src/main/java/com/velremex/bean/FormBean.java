/*
 * Collects request form fields in two maps keyed by name, one for plain values and one for files.
 * Putting a key again replaces the earlier entry, and the getters return the live maps.
 */
package com.velremex.bean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FormBean {
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Map<String, File> files = new HashMap<String, File>();

    public Map<String, Object> getProperty() {
        return properties;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public void putProperty(String key, Object property) {
        this.properties.put(key, property);
    }

    public void putFile(String key, File file) {
        this.files.put(key, file);
    }
    
    public void putFile(String key, String path) {
        // The path is only wrapped in a File here; nothing checks that it exists.
        this.files.put(key, new File(path));
    }
}
