package com.telvaza.tech.hm.pigeon;

public interface ColorListener
{

	/**
	 * Called when user has selected a color.
	 */
	public abstract void onColorSelected(int color);

}
