/*
 * Static, thread-safe registry keyed by dictionary code. A later put replaces a dictionary with
 * the same code, and get returns null for unknown codes.
 */
package ths.jdp.report.dictionary.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 启动时加载的报表字典与表单字典，按字典编码存取
 */
public class DictionaryContext {
    private static final Map<String, ReportDictionary> DICTIONARIES = new ConcurrentHashMap<String, ReportDictionary>();

    public static void putDictionary(ReportDictionary dictionary) {
        // A null code throws NullPointerException, because ConcurrentHashMap accepts no null keys.
        DICTIONARIES.put(dictionary.getCode(), dictionary);
    }

    public static ReportDictionary getDictionary(String code) {
        return DICTIONARIES.get(code);
    }
}
