/*
 * Callback interface with no-op default methods, so an implementer overrides only the
 * connection-open or connection-close event it needs.
 */
package ths.jdp.eform.service.components.websocket;

import org.springframework.web.socket.WebSocketSession;

/**
 * WebSocket连接时的一些钩子函数。
 */
public interface WebSocketHook  {
    default void afterConnectionEstablished(WebSocketSession session) {
        // 在连接建立完成
    }

    default void afterConnectionClosed(WebSocketSession session) {
        // 在连接关闭之后
    }
}
