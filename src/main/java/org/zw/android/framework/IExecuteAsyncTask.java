package org.zw.android.framework;

import org.zw.android.framework.impl.Worker;

public interface IExecuteAsyncTask {
	/**
	 * Only onProcessing must be implemented; the other callbacks default to doing nothing.
	 */
	public static abstract class IAsyncTask{
		/**
		 * 异步任务开始执行,返回值返回true将会在子线程中继续执行onProcessing方法.
		 * 如果返回false,将不会在子线程中继续执行onProcessing方法了.使用这种处理必须对
		 * 操作的数据由线程安全的保证.onStart方法将会存在并发的可能,使用线程容易存在安
		 * 全问题.
		 */
		public boolean onStart(){
			// The default is true, so onProcessing still runs unless a subclass returns false.
			return true;
		}
		
		/**
		 * 异步任务真正的执行,可能是在子线程中执行,也可能是在上个方法的子线程中执行
		 * @return 返回一个结果到onFinish
		 */
		public abstract Object onProcessing();
		
		/**
		 * 异步任务执行完毕.
		 * @param value onProcessing返回的结果对象
		 */
		public void onFinish(Object value){}
		
		/**
		 * 异步任务执行出现异常.
		 */
		public void onException(){}
		
		/**
		 * 异步任务被取消.
		 */
		public void onCancel(){}
	}
	
	/**
	 * 执行异步任务.
	 * @param task 异步任务
	 * @return Worker 可以取消异步任务
	 */
	public Worker executeTask(IAsyncTask task);
	
	/**
	 * 执行异步任务
	 * @param task 异步任务
	 * @return Worker 可以取消异步任务
	 */
	public Worker executeTaskInNewThread(IAsyncTask task);
	
	public Worker executeSingleTask(IAsyncTask task);
	
	/**
	 * 取消正在执行的所有异步任务.
	 */
	public void cancelAll();
	
	public void shutdown();
}
