/*
 * Keeps a pool of weakly referenced instances, so pooled objects can still be garbage collected
 * while they wait to be reused. release adds an instance unless that same object is already
 * pooled. acquire removes and returns the first live one. set replaces the contents with another
 * pool's entries, and all three methods synchronize on this pool.
 */
package com.seldetra.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReferencePool<T> implements Pools.Pool<T>{
    private final List<WeakReference<T>> mList;

    public ReferencePool(int maxPoolSize) {
        // maxPoolSize is used only as the list's initial capacity; release does not check the
        // size.
        mList = new ArrayList<>(maxPoolSize);
    }

    public synchronized void set(@NonNull ReferencePool<T> fromSource){
        mList.clear();
        mList.addAll(fromSource.mList);
    }

    @Nullable
    @Override
    public synchronized T acquire() {
        if(mList.size() > 0) {
            // Every entry visited is removed, cleared or not, so [cleared, A, B] drops the cleared
            // entry and A, returns A and leaves [B]; an empty or all-cleared pool returns null.
            Iterator<WeakReference<T>> iterator = mList.iterator();
            while (iterator.hasNext()){
                WeakReference<T> ref = iterator.next();
                T instance = ref == null ? null : ref.get();
                iterator.remove();
                if(instance != null) return instance;
            }
        }
        return null;
    }

    @Override
    public synchronized boolean release(@NonNull T instance) {
        boolean added = true;

        // drops cleared references while looking for the same instance
        if(mList.size() > 0) check:{
            Iterator<WeakReference<T>> iterator = mList.iterator();
            while (iterator.hasNext()){
                WeakReference<T> ref = iterator.next();
                T poolInstance = ref == null ? null : ref.get();

                if(poolInstance == null){
                    iterator.remove();
                    continue;
                }

                // Uses identity, not equals; cleared entries after the match stay until a later
                // pass.
                if(poolInstance == instance) {
                    added = false;
                    break check;
                }
            }
        }

        if(added) mList.add(new WeakReference<>(instance));

        return added;
    }
}
