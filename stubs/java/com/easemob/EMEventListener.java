// Stand-in for the Easemob chat SDK: listener of chat events (new messages and so on).
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
