/*
 * Registers one handler bean under two endpoints: the configured path (default "/initSocket") with
 * a SockJS fallback, and a plain WebSocket path "/ws". The "/ws" path is added only when a socket
 * server is configured or SockJS is switched off. Both endpoints pass through the same handshake
 * interceptor and list no extra allowed origins.
 */
package ths.jdp.eform.service.components.websocket;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.util.Tool;

@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {
	@Override
	public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
		// 不列出其他来源：只接受与本程序同源的页面（及不带Origin的客户端）
		String[] allowsOrigins = {};
		// String.valueOf turns a missing property into the four-letter text "null" rather than a
		// null reference, and that text is what Tool.isNull receives.
		String endPoint = String.valueOf(PropertyConfigure.getProperty("jdp.socket.endPoint"));
		if (Tool.isNull(endPoint)) {
			endPoint = "/initSocket";
		}
		String sockjsEndPoint = endPoint;
		String websocketEndPoint = "/ws";
		// Heartbeat frames go out every 1000 ms. The client library URL is where SockJS's
		// iframe-based transports load the SockJS script from.
		registry.addHandler(myHandler(), sockjsEndPoint).addInterceptors(myInterceptor())
				.setAllowedOrigins(allowsOrigins).withSockJS().setHeartbeatTime(1000)
				.setClientLibraryUrl("../../assets/components/sockjs/dist/sockjs.min.js");
		String socketServer = String.valueOf(PropertyConfigure.getProperty("jdp.socket.server"));
		String sockJs = String.valueOf(PropertyConfigure.getProperty("jdp.socket.sockJs.enabled"));
		if (!Tool.isNull(socketServer) || "false".equals(sockJs)) {
			registry.addHandler(myHandler(), websocketEndPoint).addInterceptors(myInterceptor())
					.setAllowedOrigins(allowsOrigins);
		}
	}

	@Bean
	public HandshakeInterceptor myInterceptor() {
		return new HandshakeInterceptor();
	}

	@Bean
	public WebSocketServerHandler myHandler() {
		return new WebSocketServerHandler();
	}

}
