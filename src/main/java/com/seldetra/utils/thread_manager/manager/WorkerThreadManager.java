/*
 * A lazily created singleton pool that keeps the default core count but lets idle threads above it
 * live 20 seconds instead of 1.
 */
package com.seldetra.utils.thread_manager.manager;

public class WorkerThreadManager extends BaseThreadPoolManager {

    private static WorkerThreadManager sInstance;

    private WorkerThreadManager(){

    }

    public static synchronized WorkerThreadManager getInstance(){
        if (sInstance == null){
            sInstance = new WorkerThreadManager();
        }
        return sInstance;
    }

    @Override
    protected int getKeepAliveTime() {
        return 20;
    }
}
