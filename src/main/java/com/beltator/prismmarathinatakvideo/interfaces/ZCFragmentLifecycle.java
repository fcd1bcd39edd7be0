package com.beltator.prismmarathinatakvideo.interfaces;

/**
 * Interface indicating the fragment life cycle methods used in the custom fragments.
 */
public interface ZCFragmentLifecycle {

	/**
	 * Method to store all the class variables of the fragment in the method.
	 */
	public void storeClassVariables();

	/**
	 * Method to initialize all the UI element handles of the fragment in the method.
	 */
	public void initUIHandles();

	/**
	 * Method to initialize all the UI listeners of the fragment in the method.
	 */
	public void initUIListeners();
	
	/**
	 * Method to format the UI elements of the fragment.
	 */
	public void formatUI();
}
