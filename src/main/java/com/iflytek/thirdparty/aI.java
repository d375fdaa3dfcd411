/*
 * Passes each a(String, int) call with its arguments to aF.access$4800, together with the aF given
 * at construction.
 */
package com.iflytek.thirdparty;

/**
 *  监听器转发类
 */
final class aI implements
		aD {

	aI(aF dispatcher)
	{
		this.a = dispatcher;
	}

	@Override
	public final void a(String eventName, int manualFlag)
	{
		aF.access$4800(a, eventName, manualFlag);
	}

	final aF a;
}
