package com.bravidor.speedtestmaster.friend;

/**
 * Notified when a server with a lower latency has been found.
 */
public interface GetServerInfoTask$FindServerListener {

	/**
	 * Runs on the ping worker thread and may come several times per round.
	 */
	void onBestServerFound();
}
