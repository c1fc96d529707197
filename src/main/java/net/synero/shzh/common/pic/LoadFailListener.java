package net.synero.shzh.common.pic;

/**
 * Told when the image list is empty or could not be loaded.
 */
public interface LoadFailListener {
	/**
	 * Called on the main thread from PicLoadTask.onPostExecute.
	 */
	void onNoData();
}
