/*
 * Callback the upload list calls with a row's upload key.
 */
package net.synero.shzh.dmt;

public interface OnItemUploadListener
{
	void onItemUpload(String delKeyId);
}
