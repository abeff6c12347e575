package com.cysabex.widget.control.share;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * QQ SDK 的线程池（核心 1、最大 1）随后设核心为 3：Android 对旧目标版本的应用允许，宿主 JVM 抛出异常。
 * 这里按 Android 的做法建同样的线程池。
 */
@Implements(className = "com.tencent.open.utils.ThreadManager")
public class ShadowThreadManager {
    @Implementation
    protected static void __staticInitializer__() throws Exception {
        Class<?> c = Class.forName("com.tencent.open.utils.ThreadManager");
        Field b = c.getDeclaredField("b");
        b.setAccessible(true);
        b.set(null, new Object());
        Field executor = c.getDeclaredField("NETWORK_EXECUTOR");
        executor.setAccessible(true);
        executor.set(null, new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    }
}
