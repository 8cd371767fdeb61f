/*
 * Runs background jobs on two separate bounded thread pools, one for thumbnails and one for
 * home-screen pictures, chosen by the type passed to addRunnable. Tasks that neither pool can take
 * are logged and dropped by the shared rejection handler. freeInstance shuts both pools down and
 * empties their queues.
 */
package com.calvifen.cookingApps.common;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MThreadExecutor {
	public enum MThreadExecutorType {
		NONE,
		THUMBNAIL,
		HOME_SCREEN_PICTURE;
	}
	
	private ThreadPoolExecutor thumbnail_executor = null,
											 home_executor = null;
									   		 
	private BlockingQueue<Runnable> 	thumbnail_worksQueue,
								  		home_worksQueue;
	
	private RejectedExecutionHandler executionHandler;

	public static synchronized MThreadExecutor getInstance() {
		if (instance == null ) {
			instance = new MThreadExecutor();
		}
		
		return instance;
	}
	
	/**
	 * NONE, like any other type without a pool, leaves l_executor null, so the runnable is
	 * silently ignored.
	 */
	public void addRunnable(Runnable r, MThreadExecutorType t) {
		ThreadPoolExecutor l_executor = null;
		if ( t == MThreadExecutorType.HOME_SCREEN_PICTURE) {
			l_executor = home_executor;
		} else if (t == MThreadExecutorType.THUMBNAIL) {
			l_executor = thumbnail_executor; 
		}
		
		if (l_executor != null) {
			l_executor.execute(r);
		}
	}
	
	public static synchronized void freeInstance() {
		if (instance != null) {
			// shutdown() lets running tasks finish. The queue is cleared right after, so queued
			// tasks that have not started are discarded.
			instance.home_executor.shutdown();
			instance.home_executor = null;
			instance.home_worksQueue.clear();
			instance.home_worksQueue = null;
			instance.thumbnail_executor.shutdown();
			instance.thumbnail_executor = null;
			instance.thumbnail_worksQueue.clear();
			instance.thumbnail_worksQueue = null;
		}
		
		instance = null;
	}
	
	public class MyRejectedExecutionHandler implements RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable runnable,
				ThreadPoolExecutor executor) {
			// Logging is the only effect, so a rejected runnable never runs and the caller is not
			// told.
			Log.i("MyRejectedExecutionHandler", runnable.toString() + " : I've been rejected ! ");
		}
		
	}
	
	private MThreadExecutor() {
		 executionHandler = new MyRejectedExecutionHandler();

		 home_worksQueue = new ArrayBlockingQueue <Runnable>(15); 
		 // Three core threads run tasks first, and further tasks wait in the queue of 15. Only a
		 // full queue starts extra threads, up to 8. With 8 running and 15 queued, the 24th
		 // concurrent task is rejected. Idle extra threads exit after 10 seconds.
		 home_executor = new ThreadPoolExecutor(3, 8, 10, TimeUnit.SECONDS, home_worksQueue, executionHandler);
		 
		thumbnail_worksQueue = new ArrayBlockingQueue <Runnable>(20);
		// Same policy as the home pool, with a queue of 20 and up to 10 threads, so 31 concurrent
		// tasks are needed before a rejection.
		thumbnail_executor = new ThreadPoolExecutor(3, 10, 10, TimeUnit.SECONDS, thumbnail_worksQueue, executionHandler);
	}
	
	private static MThreadExecutor instance = null;
}
