/*
 * Connects Spring's WebSocket callbacks to WebSocketPool: each incoming message registers the
 * session under its payload text, and a closed connection is removed from the pool. Opening a
 * connection and transport errors only log.
 */
package ths.jdp.eform.service.components.websocket;

import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;

public class WebSocketServerHandler implements WebSocketHandler {

	public void afterConnectionEstablished(WebSocketSession session) throws Exception {
		System.out.println("websocket链接成功......");
	}

	public void handleMessage(WebSocketSession session, WebSocketMessage<?> message) throws Exception {
		String clientInfo =String.valueOf(message.getPayload());//消息内容作为登录名
		WebSocketPool.addWebSocketSession(session,clientInfo);
	}

	public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
		// Closing here leads Spring to call afterConnectionClosed, which removes the session from
		// the pool.
		if (session.isOpen()) {//确保链接已关闭
			session.close();
		}
		System.out.println("websocket协议通道消息传输失败......");
	}

	public void afterConnectionClosed(WebSocketSession wss, CloseStatus cs) throws Exception {
		WebSocketPool.removeWebSocketSession(wss);
		System.out.println("websocket链接关闭......");
	}

	public boolean supportsPartialMessages() {
		// Returning false makes Spring deliver each message whole, so the payload holds the
		// complete login name.
		return false;
	}

}
