/*
 * A lazily created singleton pool, built under the class lock on the first getInstance call. It
 * fixes the core count at 4, giving 4 to 8 threads.
 */
package com.seldetra.utils.thread_manager.manager;

public class DbThreadPoolManager extends BaseThreadPoolManager {

    private static DbThreadPoolManager sInstance;

    private DbThreadPoolManager(){

    }

    public static synchronized DbThreadPoolManager getInstance(){
        if (sInstance == null){
            sInstance = new DbThreadPoolManager();
        }
        return sInstance;
    }

    @Override
    protected int getCoreNumbers(){
        return 4;
    }
}
