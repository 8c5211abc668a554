/*
 * Carries a type code and four integer arguments, set once by the constructor and read through
 * public fields.
 */
package com.cyvilor;

/**
 * One queued event or payment result on its way to the native engine.
 */
public class NativeEventArg
{
	public int type;
	public int arg1, arg2, arg3, arg4;

	public NativeEventArg(int type, int arg1, int arg2, int arg3, int arg4)
	{
		this.type = type;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.arg4 = arg4;
	}
}
