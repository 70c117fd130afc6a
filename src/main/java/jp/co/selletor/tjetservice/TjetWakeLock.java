/*
 * Keeps process-wide wake locks behind a lazily made singleton. createFirstInstance builds it once
 * from a Context, and getInstance returns it, or null before that call. It holds two locks: a
 * screen-bright one that resets the user activity timer on release, and a partial one that keeps
 * the CPU running. Each acquire method takes its lock only if it is not already held, and release
 * drops whichever is held. Each lock object also serves as its own monitor, so the check and the
 * action happen together.
 */
package jp.co.selletor.tjetservice;

import android.content.Context;
import android.os.PowerManager;

public class TjetWakeLock
{
	private final String CLASSNAME = this.getClass().getSimpleName();
	
	private final String PARTIALLOCK = "partialLock";
	
	private static TjetWakeLock tjetWakeLock;
	
	/** WakeLockインスタンス. */
	private PowerManager.WakeLock wakelock;
	
	/** PartialWakeLockインスタンス(画面消灯のみ動作停止させない). */
	private PowerManager.WakeLock partialLock;
	
	private TjetWakeLock()
	{
		
	}
	
	private TjetWakeLock(Context context)
	{
		TjetLog.i(CLASSNAME, "create TjetWakeLock()");
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		
		wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, CLASSNAME);
		partialLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PARTIALLOCK);
	}
	
	/**
	 * TjetWakeLockインスタンス生成.
	 * 最初の1回目の生成だけ動作し、2回以降は何もしない.
	 * @param context Context
	 */
	public static void createFirstInstance(Context context)
	{
		// Later calls, with any Context, leave the first instance in place.
		if (tjetWakeLock == null)
		{
			tjetWakeLock = new TjetWakeLock(context);
		}
	}
	
	/**
	 * TjetWakeLockインスタンスを返す.
	 * インスタンス未生成の場合はnullを返す
	 * @return TjetWakeLockインスタンス
	 */
	public static TjetWakeLock getInstance()
	{
		return tjetWakeLock;
	}
	
	/**
	 * WakeLock取得.
	 * マルチスレッドでの同期制御を行う
	 */
	public void acquire()
	{
		TjetLog.i(CLASSNAME, "acquire()");
		
		synchronized (wakelock)
		{
			// Wake locks count references by default. Checking isHeld keeps at most one acquire
			// outstanding, so a single release frees the lock even after repeated acquire calls.
			if (!wakelock.isHeld())
			{
				wakelock.acquire();
				TjetLog.d(CLASSNAME, "Acquire wakeLock is succeed.");
			}
			else
			{
				TjetLog.w(CLASSNAME, "WakeLock is already held.");
			}
		}
	}
	
	/**
	 * PartialWakeLock取得.
	 * マルチスレッドでの同期制御を行う
	 */
	public void acquirePartial()
	{
		TjetLog.i(CLASSNAME, "acquirePartial()");
		
		synchronized (partialLock)
		{
			if (!partialLock.isHeld())
				{
				partialLock.acquire();
				TjetLog.d(CLASSNAME, "Acquire partialLock is succeed.");
			}
			else
			{
				TjetLog.w(CLASSNAME, "partialLock is already held.");
			}
		}
	}
	
	/**
	 * WakeLock/PartialWakeLock解放.
	 * マルチスレッドでの同期制御を行う
	 */
	public void release()
	{
		TjetLog.i(CLASSNAME, "release()");
		
		// The two locks are released independently, so calling release when neither is held only
		// logs.
		synchronized (wakelock)
		{
			if (wakelock.isHeld())
			{
				wakelock.release();
				TjetLog.d(CLASSNAME, "Release wakeLock is succeed.");
			}
			else
			{
				TjetLog.d(CLASSNAME, "WakeLock is not held.");
			}
		}
		
		synchronized (partialLock)
		{
			if (partialLock.isHeld())
			{
				partialLock.release();
				TjetLog.d(CLASSNAME, "Release partialLock is succeed.");
			}
			else
			{
				TjetLog.d(CLASSNAME, "partialLock is not held.");
			}
		}
	}
	
}
