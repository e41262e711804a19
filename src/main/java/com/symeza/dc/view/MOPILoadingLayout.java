package com.symeza.dc.view;

/**
 * Contract for a view that shows pull-to-refresh progress. Callers push phases in through setState
 * and onPull, and read back the current state and the content size.
 */
public interface MOPILoadingLayout {
    /**
     * The state of the header view.
     *
     */
    public enum State {

    	/**
    	 * Initial state
    	 */
        NONE,

        /**
         * When the UI is in a state which means that user is not interacting with the Pull-to-Refresh
         * function. This state is also before the user begins the pull.
         */
        RESET,

        /**
         * When the UI is currently being pulled by the user, but the pull has not been released.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is being pulled by the user, and the pull has been pulled far enough so that
         * when released we will trigger the Refreshing state.
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING,
        
        /**
         * When the UI is currently refreshing, caused by a Manual Refresh.
         */
        @Deprecated
        LOADING,

        /**
         * When the there is no more data.
         */
        NO_MORE_DATA
    }

    /**
     * Set the state of the View.
     *
     */
	public void setState(State state);
    
    /**
     * @return the current State of the header.
     */
    public State getState();
    
    /**
     * Called when the UI has been pulled by the user.
     */
    public void onPull(float scaleOfLayout);

    /**
     * @return height of content in current orientation
     */
    public int getContentSize();
}
