/*
 * Drives autoplay. Each delayed message from showImage advances one item; once the last item is
 * reached, the handler stops playing, restores the play icon and sets position to -1.
 */
package net.synero.shzh.common.pic;

import android.os.Handler;
import android.os.Message;

import net.synero.shzh.R;

final class PlaybackHandler extends Handler {
	final PlaybackController owner;

	PlaybackHandler(PlaybackController owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.position < owner.count - 1) {
			owner.nextClickListener.onClick(null);
		} else {
			if (owner.position == owner.count - 1) {
				owner.playing = false;

				owner.playButton.setImageResource(R.drawable.play_change);
				owner.position = -1;
			}
		}
	}
}
