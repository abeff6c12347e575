/*
 * Robolectric shadow that replaces the static initializer of the QQ SDK's ThreadManager. It sets
 * the static field b to a new Object and sets NETWORK_EXECUTOR to a pool with 3 core threads, 3
 * maximum threads and an unbounded queue, so the class loads on the host JVM.
 */
package com.cysabex.widget.control.share;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 宿主的补充：QQ SDK 建核心 1、最大 1 的线程池后把核心设为 3，宿主 JVM 对此抛出
 * IllegalArgumentException，SDK 的 ThreadManager 无法初始化。这里改建核心与最大都为 3 的线程池。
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
