/*
 * Immutable type and content pair. toString goes through JsonUtil, so both getters become JSON
 * properties, and a serialization failure surfaces as IllegalArgumentException.
 */
package ths.jdp.eform.model.components.websocket;

import ths.jdp.util.JsonUtil;

/**
 * 推送给WebSocket客户端的消息，toString()即发送的文本（各字段的JSON）
 */
public class SocketMessage {

	private String type;

	private String content;

	public SocketMessage(String type, String content) {
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
