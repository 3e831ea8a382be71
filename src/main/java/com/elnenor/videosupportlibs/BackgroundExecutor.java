/*
 * Shares one fixed pool of three threads across the process; the instance is created lazily with
 * double-checked locking on a volatile field, and execute drops null tasks.
 */
package com.elnenor.videosupportlibs;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池, 防止重复创建相同个数线程
 */
public class BackgroundExecutor {
	private volatile static BackgroundExecutor instance;
	private @Nullable ExecutorService executor = Executors.newFixedThreadPool(3);
	private BackgroundExecutor() {
	}

	public static BackgroundExecutor getInstance() {
		if (instance == null) {
			synchronized (BackgroundExecutor.class) {
				if (instance == null) {
					instance = new BackgroundExecutor();
				}
			}
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		// Reads the field once so the null check and the call see the same pool.
		final ExecutorService service = executor;
		if (runnable != null && service != null) {
			service.execute(runnable);
		}
	}
}
