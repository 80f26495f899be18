public interface SplashScreenListener {
	
	/**
	 * Called by SplashScreen once it has been dismissed and the next screen is set.
	 */
	public void SplashDone();
}
