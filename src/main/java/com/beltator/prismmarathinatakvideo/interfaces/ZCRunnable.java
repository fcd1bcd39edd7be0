package com.beltator.prismmarathinatakvideo.interfaces;

/**
 * Custom Runnable interface whose run loop can be controlled by a run flag.
 */
public interface ZCRunnable extends Runnable {

	/**
	 * Sets the run flag controlling whether the run method keeps looping.
	 * @param runFlag {@code True} or {@code False} indicating if the run methods should run in a loop or not,
	 */
	public void setRunFlag(Boolean runFlag);

}
