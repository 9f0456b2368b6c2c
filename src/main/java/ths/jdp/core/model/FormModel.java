/*
 * Map-backed holder of request parameters with string lookup.
 */
package ths.jdp.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求的全部参数（由FormModelArgumentResolver填充），getForm()返回可修改的参数表
 */
public class FormModel {

    private final Map<String, Object> form = new HashMap<String, Object>();

    public Map<String, Object> getForm() {
        return form;
    }

    public void set(String key, Object value) {
        form.put(key, value);
    }

    /**
     * Returns null for a missing key or a null value; otherwise the value's toString(), which for
     * a single-valued parameter is that string.
     */
    public String getString(String key) {
        Object value = form.get(key);
        return value == null ? null : value.toString();
    }
}
