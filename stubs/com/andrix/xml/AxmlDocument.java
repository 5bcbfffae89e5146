/*
 * Stand-in for the outside XML library's document class, which no registry
 * serves. Only the member that this project calls is here: the global flag
 * bits that apply to every document.
 */
package com.andrix.xml;

public class AxmlDocument
{
	private static long globalFlags;

	/**
	 * Sets or clears one or more global flag bits for every document.
	 * @param flag The flag bits.
	 * @param on True to set them, false to clear them.
	 */
	public static synchronized void setGlobalFlag( long flag, boolean on )
	{
		if ( on ) globalFlags |= flag;
		else globalFlags &= ~flag;
	}
}
