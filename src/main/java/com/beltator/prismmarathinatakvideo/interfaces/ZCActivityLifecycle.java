package com.beltator.prismmarathinatakvideo.interfaces;

/**
 * Interface indicating the activity life cycle methods used in the custom activities.
 */
public interface ZCActivityLifecycle {

	/**
	 * Method to store context of the activity in a class variable.
	 */
	public void storeContext();

	/**
	 * Method to store all the class variables of the activity in the method.
	 */
	public void storeClassVariables();

	/**
	 * Method to initialize all the UI element handles of the activity in the method.
	 */
	public void initUIHandles();

	/**
	 * Method to initialize all the UI listeners of the activity in the method.
	 */
	public void initUIListeners();

	/**
	 * Method to format the UI elements of the activity.
	 */
	public void formatUI();
}
