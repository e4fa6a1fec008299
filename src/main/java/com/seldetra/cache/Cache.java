package com.seldetra.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <b>Interface of cache data</b>
 * <p/>
 *
 * @param <KEY>   Class of key
 * @param <VALUE> Class of value
 */
public interface Cache
        <KEY, VALUE>
{


    void put(@NonNull KEY key, @NonNull VALUE value);


    boolean contains(@NonNull KEY key);


    @Nullable
    VALUE get(@Nullable KEY key);


    int size();


    void clear();


    void remove(@NonNull KEY key);
}
