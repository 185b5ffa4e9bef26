/*
 * Maps each sync state to the one-letter code that getRemark returns.
 */
package com.bellatro.teamoa.app;

/**
 * 同步状态
 */
public enum SyncState {
	Synced('S'), Add('A'), Update('U'), Delete('D');

	private char c;

	private SyncState(char c) {
		this.c = c;
	}

	public char getRemark() {
		return c;
	}
}
