/*
 * Wraps one private ArrayMap behind the Cache operations, each declared synchronized on the
 * instance, so every single call sees and leaves the map consistent across threads.
 */
package com.seldetra.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;

public abstract class BaseThreadSafeCache
        <KEY, VALUE>
        implements Cache<KEY, VALUE>
{


    private final Map<KEY, VALUE> mCache;


    BaseThreadSafeCache()
    {
        mCache = new ArrayMap<KEY, VALUE>();
    }


    @Override
    public final synchronized void put(@NonNull KEY key, @NonNull VALUE value)
    {
        mCache.put(key, value);
    }


    @Override
    public final synchronized boolean contains(@NonNull KEY key)
    {
        return mCache.containsKey(key);
    }


    @Override
    public final synchronized
    @Nullable
    VALUE get(@Nullable KEY key)
    {
        // Each call takes the lock on its own, so a contains followed by get can miss an entry
        // another thread removed in between; a null key returns null.
        return key == null ? null : mCache.get(key);
    }


    @Override
    public final synchronized int size()
    {
        return mCache.size();
    }


    @Override
    public final synchronized void clear()
    {
        mCache.clear();
    }


    @Override
    public final synchronized void remove(@NonNull KEY key)
    {
        mCache.remove(key);
    }
}
