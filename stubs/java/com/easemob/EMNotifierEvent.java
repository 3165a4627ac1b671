// Stand-in for the Easemob chat SDK: a chat event handed to EMEventListener.
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		/** data: the EMMessage */
		EventNewMessage,
		/** data: a List<EMMessage> */
		EventOfflineMessage,
		/** data: null */
		EventConversationListChanged
	}

	private final Event mEvent;
	private final Object mData;

	public EMNotifierEvent(Event event, Object data) {
		mEvent = event;
		mData = data;
	}

	public Event getEvent() {
		return mEvent;
	}

	public Object getData() {
		return mData;
	}
}
