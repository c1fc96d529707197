package net.synero.shzh.xqcheck.db;

import java.util.HashMap;

/**
 * 文件上传线程，逐条处理待上传队列中的数据
 * 
 */
final class UploadQueueThread extends Thread {

	final UploadService service;

	UploadQueueThread(UploadService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Stops only when uploadItem removes the head of pendingMedia; if a record is never
		// removed, this loop never ends.
		while (this.service.pendingMedia.size() > 0) {
			UploadService.uploadItem(this.service, (HashMap) this.service.pendingMedia.get(0));
		}
	}
}
