// Stand-in for the Easemob IM SDK (com.easemob): chat event listener.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
