package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * 后台数据加载器。
 */
public class BackgroundLoader {
    
    protected BackgroundLoader() {
    }
    
    protected void load(final Context context) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                runLoad(context);
            }
        });
    }
    
    private static ExecutorService executor = ThreadPools.createExecutor();
    
    private void runLoad(Context context) {
   	    ActivityConfigLoader activityLoader = new ActivityConfigLoader();
        activityLoader.fetchAndLoad(context);
    }
}
