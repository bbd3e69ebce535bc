/*
 * One-shot thread that hands its command and parameter to the owner's insertStat, keeping the
 * database write off the caller's thread.
 */
package com.elbebex.comm.plugin.sdk.remote.analysis;

class StatInsertTask extends Thread {

	final StatManager owner;

	final String cmd;
	final String param;

	StatInsertTask(StatManager owner, String cmd, String param) {
		this.owner = owner;
		this.cmd = cmd;
		this.param = param;
	}

	@Override
	public void run() {
		owner.insertStat(cmd, param);
	}
}
