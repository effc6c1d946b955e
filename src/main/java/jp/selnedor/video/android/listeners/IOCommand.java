/*
 * Base for Command handlers that share one IPeer, given at construction.
 */
package jp.selnedor.video.android.listeners;

import jp.selnedor.video.android.socket.IPeer;

public abstract class IOCommand implements Command {
	protected IPeer peers;
	public IOCommand(IPeer peers) {
		this.peers = peers;
	}
}
