/*
 * Exception whose only payload is a JSONObject. No message is set, so getMessage returns null and
 * callers read details through getData.
 */
package com.fensalia.appointuit.net;

import org.json.JSONObject;

public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private JSONObject mData;

	public ServerException(JSONObject data) {
		super();
		mData = data;
	}

	public JSONObject getData() {
		return mData;
	}

}
