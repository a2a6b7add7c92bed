/*
 * Holds at most one cached ad per ad unit id, plus a set of unit ids whose load is still running.
 * AdCacheLoader marks a unit as loading when it issues a request, stores the finished ad and
 * clears the mark in the load callback, and asks haveEffectiveCache before it serves or reloads an
 * ad.
 */
package io.flutter.plugins.firebaseadmob.cache;

import android.text.TextUtils;

import io.flutter.plugins.firebaseadmob.model.AdmobCacheAdModel;

import java.util.HashMap;
import java.util.Map;

public class AdCacheManager {

    /**
     * Keyed by ad unit id; a new put replaces any earlier ad for that unit.
     */
    private Map<String,AdmobCacheAdModel> cacheAdMap;
    /**
     * Only the presence of a key matters; the stored value is always true.
     */
    private Map<String,Boolean> cacheLoadingMap;

    private static volatile AdCacheManager adCacheManager;

    static AdCacheManager getInstance() {
        // Double checked locking pattern
        if (adCacheManager == null) {
            synchronized (AdCacheManager.class) {
                if (adCacheManager == null) {
                    adCacheManager = new AdCacheManager();
                }
            }
        }
        return adCacheManager;
    }

    private AdCacheManager() {
        cacheAdMap = new HashMap<>();
        cacheLoadingMap = new HashMap<>();
    }

    //get adloading
    boolean getAdIsLoading(String adUnitId) {
        boolean isLoading = false;
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        if (cacheLoadingMap == null) {
            cacheLoadingMap = new HashMap<>();
            return isLoading;
        }
        isLoading = cacheLoadingMap.get(adUnitId)!=null;
        return isLoading;
    }

    //get cacheMap
    Map<String, AdmobCacheAdModel> getCacheAdMap() {
        return this.cacheAdMap == null ? new HashMap<>() : this.cacheAdMap;
    }

    //check whether an unexpired cache exists
    boolean haveEffectiveCache(String adUnitId) {
        boolean haveEffectiveCache = false;
        long nowCacheTime = System.currentTimeMillis();
        if (cacheAdMap != null && cacheAdMap.get(adUnitId) != null && (cacheAdMap.get(adUnitId).getCacheTime() == -1 //confirm effective
                || nowCacheTime <= (cacheAdMap.get(adUnitId).getNowCacheTime() + (cacheAdMap.get(adUnitId).getCacheTime() * 1000L)))) {
            haveEffectiveCache = true;
        }else{
            haveEffectiveCache = false;
        }
        return haveEffectiveCache;
    }

    //write adloading
    void putAdIsLoading(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        if (cacheLoadingMap == null) {
            cacheLoadingMap = new HashMap<>();
        }
        cacheLoadingMap.put(adUnitId, true);
    }

    //remove isloading
    void removeAdIsLoading(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        if (cacheLoadingMap == null) {
            cacheLoadingMap = new HashMap<>();
        }
        cacheLoadingMap.remove(adUnitId);
    }

    //remove cache
    boolean removeCache(String adUnitId) {
        boolean isRemoved = false;
        if (cacheAdMap.get(adUnitId) == null) {
            isRemoved = true;
            return isRemoved;
        }
        cacheAdMap.remove(adUnitId);
        isRemoved = cacheAdMap.get(adUnitId) == null;
        return isRemoved;
    }


}
