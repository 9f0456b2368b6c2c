package ths.jdp.eform.model.components.websocket;

import ths.jdp.util.JsonUtil;

/**
 * 推送给WebSocket客户端的消息，toString()即发送的文本（各字段的JSON）
 */
public class SocketMessage {

	private String type;

	private String content;

	public SocketMessage() {
	}

	public SocketMessage(String type, String content) {
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
