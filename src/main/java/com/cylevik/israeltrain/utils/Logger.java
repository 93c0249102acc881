package com.cylevik.israeltrain.utils;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * A class for debugging and logging. This is a completely static class.
 * It has functions with more or less identical functionality to those of {@link Log},
 * but does not log anything unless the debug flag is set.
 *
 */
public class Logger
{
	/**
	 * Here the parent application logger's name is being stored.
	 */
	public static final String GLOBAL_LOGGER_NAME = "log_com.cylevik.israeltrain";

	/**
	 * This flag indicates whether the logger writes anything.
	 */
	private static boolean mIsDebug;

	/**
	 * Logs a message with {@link Log#INFO} priority.
	 * @param message- The message that will be logged.
	 */
	@SuppressLint("LongLogTag") // No real way to handle long tags here.
	public static void i(@NonNull String message)
	{
		// Each method checks mIsDebug first. While it is false, its default, nothing is written.
		if(mIsDebug) 
			Log.i(GLOBAL_LOGGER_NAME, message);
	}

	public static void i(@NonNull String tag, @NonNull String message)
	{
		if(mIsDebug) 
			Log.i(tag, message);
	}

	/**
	 * Logs a message with {@link Log#WARN} priority.
	 * @param message- The message that will be logged.
	 */
	@SuppressLint("LongLogTag") // No real way to handle long tags here.
	public static void w(@NonNull String message)
	{
		if(mIsDebug) 
			Log.w(GLOBAL_LOGGER_NAME, message);
	}

	public static void w(@NonNull String tag, @NonNull String message)
	{
		if(mIsDebug) 
			Log.w(tag, message);
	}

	/**
	 * Logs a message with {@link Log#ERROR} priority.
	 * @param message- The message that will be logged.
	 */
	@SuppressLint("LongLogTag") // No real way to handle long tags here.
	public static void e(@NonNull String message)
	{
		if(mIsDebug) 
			Log.e(GLOBAL_LOGGER_NAME, message);
	}

	public static void e(@NonNull String tag, @NonNull String message)
	{
		if(mIsDebug) 
			Log.e(tag, message);
	}

	@SuppressLint("LongLogTag") // No real way to handle long tags here.
	public static void e(@NonNull String message, Exception exception)
	{
		// The exception's stack trace is appended to the message.
		if(mIsDebug) 
			Log.e(GLOBAL_LOGGER_NAME, message, exception);
	}

	public static void e(@NonNull String tag, @NonNull String message, Exception exception)
	{
		if(mIsDebug) 
			Log.e(tag, message, exception);
	}

	/**
	 * Logs a message with {@link Log#DEBUG} priority.
	 * @param message- The message that will be logged.
	 */
	@SuppressLint("LongLogTag") // No real way to handle long tags here.
	public static void d(@NonNull String message)
	{
		if(mIsDebug) 
			Log.d(GLOBAL_LOGGER_NAME, message);
	}

	public static void d(@NonNull String tag, @NonNull String message)
	{
		if(mIsDebug) 
			Log.d(tag, message);
	}

	/**
	 * Logs a message with {@link Log#VERBOSE} priority.
	 * @param message- The message that will be logged.
	 */
	@SuppressLint("LongLogTag") // No real way to handle long tags here.
	public static void v(@NonNull String message)
	{
		if(mIsDebug) 
			Log.v(GLOBAL_LOGGER_NAME, message);
	}

	public static void v(@NonNull String tag, @NonNull String message)
	{
		if(mIsDebug) 
			Log.v(tag, message);
	}

	/**
	 * Logs a message with {@link Log#ASSERT} priority.
	 * @param message- The message that will be logged.
	 */
	public static void wtf(@NonNull String message)
	{
		// Log.wtf can, depending on system settings, end the process, even though this is logged
		// at ASSERT priority.
		if(mIsDebug) 
			Log.wtf(GLOBAL_LOGGER_NAME, message);

	}

	public static void wtf(@NonNull String tag, @NonNull String message)
	{
		if(mIsDebug) 
			Log.wtf(tag, message);

	}

	public static void wtf(@NonNull String tag, @NonNull String message, Exception exception)
	{
		if(mIsDebug) 
			Log.wtf(tag, message, exception);

	}
}
