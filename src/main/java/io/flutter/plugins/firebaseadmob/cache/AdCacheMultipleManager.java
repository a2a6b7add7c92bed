/*
 * Keeps, per string id, a list of cached ad models, a map of already-used ads keyed by a second
 * string, and a count of loads still in flight, all held by one lazily created shared instance.
 * Callers mark a load start with putAdIsLoading and its end with removeAdIsLoading, so each start
 * needs exactly one matching removal to keep the count right. getCurrentCacheQuantity adds cached
 * and in-flight counts so a caller can tell how many more ads to request. haveEffectiveCache
 * judges freshness from the first list entry only, and removeCache takes entries out by position.
 */
package io.flutter.plugins.firebaseadmob.cache;

import android.text.TextUtils;

import io.flutter.plugins.firebaseadmob.model.AdmobCacheAdModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCacheMultipleManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AdCacheMultipleManager adCacheMultipleManager; // 单例模式
    private Map<String, List<AdmobCacheAdModel>> cacheAdMap = new HashMap<>(); // Key="唯一标识ID",Value=缓存中的广告对象列表
    private Map<String, Map<String, AdmobCacheAdModel>> usedCacheAdMap = new HashMap<>(); // Key1="唯一标识ID",Key2="唯一标识符",Value2:"使用过的缓存广告对象",
    private Map<String, List<Boolean>> cacheLoadingMap = new HashMap<>(); // key:"唯一标识ID", Value="ArrayList<Boolean> true 代表正在加载中"

    private AdCacheMultipleManager() {

    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    static AdCacheMultipleManager getInstance() {
        if (adCacheMultipleManager == null) {
            synchronized (AdCacheMultipleManager.class) {
                if (adCacheMultipleManager == null) {
                    adCacheMultipleManager = new AdCacheMultipleManager();
                }
            }
        }
        return adCacheMultipleManager;
    }

    // 通过id获得对应广告处于加载中的数量
    int getAdIsLoading(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        if (cacheLoadingMap == null) {
            cacheLoadingMap = new HashMap<>();
            return 0;
        }
        // Every stored value is true, so only the list size counts: two putAdIsLoading calls and
        // one removeAdIsLoading leave 1.
        return cacheLoadingMap.get(id) != null ? cacheLoadingMap.get(id).size() : 0;
    }

    Map<String, List<AdmobCacheAdModel>> getCacheAdMap() {
        if (cacheAdMap == null) {
            return new HashMap<>();
        }
        return cacheAdMap;
    }

    // 获取当前"广告缓存数量"与"正在加载中的广告数量"之和
    int getCurrentCacheQuantity(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        // Example: 2 cached ads and 1 load in flight for the same id give 3.
        int adCacheSize = cacheAdMap.get(id) != null ? cacheAdMap.get(id).size() : 0;
        int adIsLoadingSize = cacheLoadingMap.get(id) != null ? cacheLoadingMap.get(id).size() : 0;
        return adCacheSize + adIsLoadingSize;
    }

    // 通过id获取对应使用过的缓存广告
    Map<String, AdmobCacheAdModel> getIdUsedCacheAdMap(String id) {
        // Creates the inner map on first access, so callers can add used ads to the returned map
        // directly.
        if (getUsedCacheAdMap().get(id) == null) {
            getUsedCacheAdMap().put(id, new HashMap<String, AdmobCacheAdModel>());
        }
        return getUsedCacheAdMap().get(id);
    }

    // 通过id获取对应缓存广告中未使用过的数量
    int getNotUsedCacheQuantity(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        return cacheAdMap.get(id) != null ? cacheAdMap.get(id).size() : 0;
    }

    Map<String, Map<String, AdmobCacheAdModel>> getUsedCacheAdMap() {
        if (usedCacheAdMap == null) {
            return new HashMap<>();
        }
        return usedCacheAdMap;
    }

    // 通过id判断是否存在有效期内的缓存
    boolean haveEffectiveCache(String id) {
        // cacheTime is in seconds and -1 means no expiry; for nowCacheTime 10000 and cacheTime 30
        // the entry stays valid while now is at most 40000 ms.
        long nowTime = System.currentTimeMillis();
        return cacheAdMap != null && cacheAdMap.get(id) != null
                && cacheAdMap.get(id).size() > 0
                && (cacheAdMap.get(id).get(0).getCacheTime() == -1 ||
                nowTime <= cacheAdMap.get(id).get(0).getNowCacheTime() + cacheAdMap.get(id).get(0).getCacheTime() * 1000);
    }

    // 通过id和唯一标识判断是否存在使用过的缓存广告对象
    boolean haveUsedCacheAd(String id, String uuid) {
        // Looks up the used ad under the id, then under uuid; true only if all three levels exist.
        return usedCacheAdMap != null && usedCacheAdMap.get(id) != null
                && usedCacheAdMap.get(id).size() > 0
                && usedCacheAdMap.get(id).get(uuid) != null;
    }

    // 通过id put添加对应广告的加载进度，表示为正在加载中
    void putAdIsLoading(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (cacheLoadingMap == null) {
            cacheLoadingMap = new HashMap<>();
        }
        if (cacheLoadingMap.get(id) == null) {
            cacheLoadingMap.put(id, new ArrayList<Boolean>());
        }
        // Each call adds one marker, raising the in-flight count by one.
        cacheLoadingMap.get(id).add(true);
    }

    // 通过id移除对应广告的加载进度，表示不再继续加载
    void removeAdIsLoading(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (cacheLoadingMap == null) {
            return;
        }
        if (cacheLoadingMap.get(id) != null && cacheLoadingMap.get(id).size() > 0) {
            // Drops one marker, and does nothing when none are left, so the count cannot go below
            // zero.
            cacheLoadingMap.get(id).remove(0);
        }
    }

    // 通过id删除某一条当前广告的缓存
    boolean removeCache(String id, int index) {
        // Returns false if the id has no list, the index is past its end, or that slot holds null.
        if (cacheAdMap.get(id) == null || index >= cacheAdMap.get(id).size() || cacheAdMap.get(id).get(index) == null) {
            return false;
        }
        // List.remove(int) shifts later entries down, so the next entry becomes index 0, which
        // haveEffectiveCache then checks.
        cacheAdMap.get(id).remove(index);
        return true;
    }

}
