/*
 * Keeps one process-wide single-thread executor, so submitted tasks run one at a time in
 * submission order on a background thread. shutDown stops new work and clears the singleton, so
 * the next getInstance call builds a fresh pool while an instance held from before keeps dropping
 * tasks.
 */
package com.tuya.smart.camera.tutk;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/*
    功能：线程池管理类
*/
public class UPThreadPoolManager {
    public static final String TAG = "UPThreadPoolManager";
    /**
     * Created eagerly at class load; it is rebuilt only after shutDown sets it to null.
     */
    private  static UPThreadPoolManager mInstance = new UPThreadPoolManager();
    private  ExecutorService executor ;
    /**
     * Taken at construction, so the shutDown log shows the pool's lifetime.
     */
    long startTimeMillis = System.currentTimeMillis();

    /**
     * Synchronized so that concurrent calls after shutDown create only one replacement.
     */
    public static final synchronized UPThreadPoolManager getInstance(){
        if(mInstance == null){
            mInstance = new UPThreadPoolManager();
        }
        return mInstance;
    }

    private UPThreadPoolManager() {
        Log.d(TAG,"start time "+startTimeMillis);
        executor = Executors.newSingleThreadExecutor();


    }

    public void  execute(Runnable runnable){
        if(runnable == null){
            return;
        }
        // On an instance held from before shutDown, the task is ignored.
        if(!executor.isShutdown()){
            executor.execute(runnable);
        }
    }

    public void  remove(Runnable runnable){
        if(runnable == null){
            return;
        }
    }

    /**
     * 释放工作
     */
    public void  shutDown() {
        try {
            if(executor ==null){
                return;
            }
            // Stops accepting tasks but does not wait; queued tasks still run afterwards.
            executor.shutdown();
            Log.d(TAG,"所有线程执行完毕-------");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG,"耗时 " + (System.currentTimeMillis() - startTimeMillis));
            mInstance=null;
        }

    }

    public void  awaitExecuter() throws InterruptedException {
        // Waits in 2-second steps until termination, so it returns once shutDown has been called
        // and the queued tasks have run.
        while (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
            Log.d(TAG,"所有线程执行没有完毕-------");
        }
        Log.d(TAG,"所有线程执行完毕-------");
    }
}
