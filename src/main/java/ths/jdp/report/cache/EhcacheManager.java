/*
 * Hands out the Ehcache manager built from /ehcache.xml; synchronized so that concurrent first
 * calls do not race to create it.
 */
package ths.jdp.report.cache;

import net.sf.ehcache.CacheManager;

/**
 * 全局唯一的Ehcache CacheManager（配置为classpath下的ehcache.xml），Spring的缓存管理器也使用它
 */
public class EhcacheManager {

    public static synchronized CacheManager getCacheManager() {
        return CacheManager.create(EhcacheManager.class.getResource("/ehcache.xml"));
    }
}
