/*
 * Holds four executors, created together when the lazily built singleton is first requested, each
 * with its own thread-naming factory and a bounded LinkedBlockingDeque sized from the processor
 * count. Callers choose a pool through the addTask methods, which forward the Runnable only while
 * that pool is not terminated. Every rejection handler only writes a warning under the "pool" tag,
 * so a refused task is lost without the caller being told. shutDownAllThreadPool stops the single,
 * fixed and normal pools; the singleton never rebuilds them, so later submissions to those pools
 * are ignored once they terminate.
 */
package com.elnenor.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 使用有界队列的线程池，被拒绝的任务只记录日志后丢弃
 */
public class ThreadPoolUtil {
    private MyThreadPoolExecutor fixedPool; //定长
    private ExecutorService singlePool;  //单线程
    private MyThreadPoolExecutor normalPool;  //自定义线程池
    private MyThreadPoolExecutor msgPool; //消息线程池


    public static ThreadPoolUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds the instance, on the first
     * getInstance call, and class initialization is thread-safe.
     */
    private static class SingletonHolder {
        private static ThreadPoolUtil instance = new ThreadPoolUtil();
    }

    private ThreadPoolUtil() {
        /**
         * 获取系统cpu个数
         * availableProcessors() 返回Java 虚拟机可用的处理器数目
         */
        int cpuCount = Runtime.getRuntime().availableProcessors();


        // With 4 processors the numbers passed are 4 and 6 with a queue of 8 here, 5 and 9 with a
        // queue of 6 for normalPool, 4 and 8 with a queue of 8 for msgPool, and a queue of 8 for
        // singlePool.
        fixedPool = new MyThreadPoolExecutor(
                cpuCount,
                cpuCount + 2,
                40,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(2 * cpuCount), //等待队列
                new ThreadFactory() {
                    // Atomic because threads may be created from several submitting threads at
                    // once; getAndIncrement yields names ending thread-1, thread-2 and so on.
                    private AtomicInteger threadCounter = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "fixed-thread-pool : thread-" +
                                threadCounter.getAndIncrement());
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w("pool", "FixedThread pool task is discarded");
                    }
                });
        // Idle core threads may also end after the 40-second keep-alive, so an unused pool can
        // release all of its threads.
        fixedPool.allowCoreThreadTimeOut(true);

        singlePool = new MyThreadPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(2 * cpuCount), //提交时等待队列
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        // Every thread from this factory gets the same name, ending in thread-1.
                        return new Thread(runnable, "single thread : thread-" + 1);
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w("pool", "single thread pool task is discarded");
                    }
                }
        );

        normalPool = new MyThreadPoolExecutor(
                cpuCount + 1,
                2 * cpuCount + 1,
                40,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(cpuCount + 2), //等待队列
                new ThreadFactory() {
                    private AtomicInteger threadCounter = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "normal-thread-pool: thread-" +
                                threadCounter.getAndIncrement());
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w("pool", "MyThread pool task is discarded");
                    }
                });
        normalPool.allowCoreThreadTimeOut(true);

        // allowCoreThreadTimeOut is not called for this pool, and shutDownAllThreadPool leaves it
        // running.
        msgPool = new MyThreadPoolExecutor(
                cpuCount,
                2 * cpuCount,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(2 * cpuCount),
                new ThreadFactory() {
                    private AtomicInteger threadCounter = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "msg-thread-pool: thread-" +
                                threadCounter.getAndIncrement());
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w("pool", "MsgThread pool task is discarded");
                    }
                });
    }

    public void getMsgThPool() {
    }

    /**
     * 添加任务在自定义线程池执行
     */
    public void addTaskInMyThPool(Runnable r) {
        // isTerminated becomes true only after a shutdown has fully finished; from then on the
        // task is dropped here without any log entry.
        if (normalPool != null && !normalPool.isTerminated()) {
            normalPool.execute(r);
        }
    }

    /**
     * 添加任务在消息线程池执行
     */
    public void addTaskInMsgThPool(Runnable r) {
        if (msgPool != null && !msgPool.isTerminated()) {
            msgPool.execute(r);
        }
    }

    /**
     * 添加任务在单线程池执行
     */
    public void addTaskInSingleThPool(Runnable r) {
        if (singlePool != null && !singlePool.isTerminated()) {
            singlePool.execute(r);
        }
    }

    /**
     * 添加任务在定长线程池执行
     */
    public void addTaskInFixThPool(Runnable r) {
        if (fixedPool != null && !fixedPool.isTerminated()) {
            fixedPool.execute(r);
        }
    }

    /**
     * 关闭单线程、定长和自定义线程池，消息线程池不关闭
     */
    public void shutDownAllThreadPool() {
        // shutdown lets already queued tasks finish; the checks skip pools that have already
        // terminated.
        if (singlePool != null && !singlePool.isTerminated()) {
            singlePool.shutdown();
        }
        if (fixedPool != null && !fixedPool.isTerminated()) {
            fixedPool.shutdown();
        }
        if (normalPool != null && !normalPool.isTerminated()) {
            normalPool.shutdown();
        }
    }
}
