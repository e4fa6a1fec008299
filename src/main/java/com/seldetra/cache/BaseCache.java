/*
 * Keeps key-value pairs in one ArrayMap and passes each Cache operation straight to it, with no
 * locking, eviction or size limit, so callers on several threads must order their own calls.
 */
package com.seldetra.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;

public abstract class BaseCache
        <KEY, VALUE>
        implements Cache<KEY, VALUE>
{

    /**
     * Package-private rather than private, so classes in this package can reach the map directly.
     */
    final Map<KEY, VALUE> mCache;


    BaseCache()
    {
        mCache = new ArrayMap<KEY, VALUE>();
    }


    @Override
    public final void put(@NonNull KEY key, @NonNull VALUE value)
    {
        mCache.put(key, value);
    }


    @Override
    public final boolean contains(@NonNull KEY key)
    {
        return mCache.containsKey(key);
    }


    @Override
    public final
    @Nullable
    VALUE get(@Nullable KEY key)
    {
        // A null key returns null without a lookup, and a missing key also gives null.
        return key == null ? null : mCache.get(key);
    }


    @Override
    public final int size()
    {
        return mCache.size();
    }


    @Override
    public final void clear()
    {
        mCache.clear();
    }


    @Override
    public final void remove(@NonNull KEY key)
    {
        mCache.remove(key);
    }
}
