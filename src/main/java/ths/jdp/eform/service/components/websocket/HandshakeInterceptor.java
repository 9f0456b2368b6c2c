package ths.jdp.eform.service.components.websocket;

import org.springframework.web.socket.server.support.HttpSessionHandshakeInterceptor;

/**
 * 握手时把HTTP session的属性交给WebSocketSession
 */
public class HandshakeInterceptor extends HttpSessionHandshakeInterceptor {
}
