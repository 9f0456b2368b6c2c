/*
 * Serves the webapp from src/main/webapp in an embedded Jetty, with the sockJs property set to
 * false only while the server starts; there the plain /ws endpoint is served next to the SockJS
 * one. Real SockJS and plain WebSocket clients connect to it, and each registers by sending its
 * login name as its first text message. The tests then push through WebSocketPool's static and
 * instance methods and check what each client's queue receives. The server and the clients are
 * started once per class and shared, so each test uses random user names to keep other tests'
 * sessions out of its counts. The MockMvc context from the base class keeps the default settings,
 * where /ws is not mapped.
 */
package ths.jdp.eform.service.components.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.jetty.JettyWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

import ths.jdp.ContextTestBase;
import ths.jdp.eform.model.components.websocket.SocketMessage;

/** The webapp in an embedded Jetty (with /ws enabled), real SockJS and plain WebSocket clients, pushes through WebSocketPool. */
public class WebSocketPushTest extends ContextTestBase {

    /**
     * Shared by all tests; port is read once the connector has started.
     */
    private static Server server;
    private static JettyWebSocketClient wsClient;
    private static SockJsClient sockJsClient;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // The property is cleared in finally, so it affects only the Jetty webapp's context, even
        // if start fails.
        System.setProperty("jdp.socket.sockJs.enabled", "false");
        try {
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            server.addConnector(connector);
            WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
            // the test's own class loader: one WebSocketPool, and Spring's generated classes are shared, not defined twice
            webapp.setClassLoader(WebSocketPushTest.class.getClassLoader());
            server.setHandler(webapp);
            server.start();
            // No port was set on the connector, so the port it actually bound is read here.
            port = connector.getLocalPort();
        } finally {
            System.clearProperty("jdp.socket.sockJs.enabled");
        }
        // One Jetty client serves plain WebSocket directly and SockJS through a WebSocket
        // transport, which is why stopServer stops only wsClient and the server.
        wsClient = new JettyWebSocketClient();
        wsClient.start();
        sockJsClient = new SockJsClient(Collections.singletonList(new WebSocketTransport(wsClient)));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        wsClient.stop();
        server.stop();
    }

    /**
     * Queues every text payload it receives; the helpers set session once the handshake completes.
     */
    static class Client extends TextWebSocketHandler {
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        WebSocketSession session;

        @Override
        protected void handleTextMessage(WebSocketSession s, TextMessage message) {
            received.add(message.getPayload());
        }

        /**
         * The login name must be the first message, because that is what puts the session into the
         * pool under that name. Pooling happens on the server afterwards, so callers wait with
         * await before pushing.
         */
        Client register(String loginName) throws Exception {
            session.sendMessage(new TextMessage(loginName));
            return this;
        }

        /**
         * Waits at most 5 seconds and returns null on timeout, so a missing push fails the
         * assertion instead of hanging.
         */
        String next() throws InterruptedException {
            return received.poll(5, TimeUnit.SECONDS);
        }
    }

    private Client sockJs() throws Exception {
        Client c = new Client();
        c.session = sockJsClient.doHandshake(c, "http://localhost:" + port + "/initSocket").get(5, TimeUnit.SECONDS);
        return c;
    }

    private Client ws() throws Exception {
        Client c = new Client();
        c.session = wsClient.doHandshake(c, "ws://localhost:" + port + "/ws").get(5, TimeUnit.SECONDS);
        return c;
    }

    /**
     * A new WebSocketPool instance is created just to read, and it sees the sessions the server
     * registered. A login with no entry counts as 0.
     */
    private static int pooled(String loginName) {
        List<WebSocketSession> list = new WebSocketPool().getSessionList(loginName);
        return list == null ? 0 : list.size();
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about 5 seconds, then asserts the condition once
     * more, so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectsThroughSockJsAndPlainWebSocketOnlyWhenEnabled() throws Exception {
        Client sock = sockJs();
        Client plain = ws();
        assertTrue(sock.session.isOpen());
        assertTrue(plain.session.isOpen());
        sock.session.close();
        plain.session.close();
        // the program's own context, default settings: SockJS end point only
        mvc.perform(get("/initSocket/info")).andExpect(status().isOk());
        mvc.perform(get("/ws")).andExpect(status().isNotFound());
    }

    @Test
    public void acceptsPagesOfTheProgramsOwnOriginOnly() throws Exception {
        // A page on localhost is accepted whatever its port, and any other origin gets 403. For a
        // plain WebSocket, a refused handshake surfaces as an ExecutionException from the future's
        // get.
        mvc.perform(get("/initSocket/info").header("Origin", "http://localhost")).andExpect(status().isOk());
        mvc.perform(get("/initSocket/info").header("Origin", "http://other.example")).andExpect(status().isForbidden());
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.setOrigin("http://localhost:" + port);
        wsClient.doHandshake(new Client(), headers, URI.create("ws://localhost:" + port + "/ws")).get(5, TimeUnit.SECONDS).close();
        headers.setOrigin("http://other.example");
        assertThrows(ExecutionException.class, () -> wsClient.doHandshake(new Client(), headers, URI.create("ws://localhost:" + port + "/ws")).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void pushesToEachSocketOfAUserToOneSessionAndToAll() throws Exception {
        String userA = "a-" + UUID.randomUUID();
        String userB = "b-" + UUID.randomUUID();
        Client a1 = sockJs().register(userA);
        Client a2 = ws().register(userA);
        Client b1 = sockJs().register(userB);
        // Pushing before all three sockets are pooled would reach fewer sessions than the counts
        // asserted.
        await(() -> pooled(userA) == 2 && pooled(userB) == 1);

        SocketMessage toA = new SocketMessage("notice", "for A");
        // The return value is the number of sessions the message went to. The expected JSON is the
        // same text as toA.toString().
        assertEquals(2, WebSocketPool.operateUserClient(userA, toA));
        assertEquals("{\"type\":\"notice\",\"content\":\"for A\"}", a1.next());
        assertEquals(toA.toString(), a2.next());

        SocketMessage one = new SocketMessage("notice", "only a1");
        // Only a1's session receives this. a2's next message is "everyone" below, which shows it
        // never got this one.
        assertEquals(1, new WebSocketPool().operateUserClientById(userA, a1.session.getId(), one));
        assertEquals(one.toString(), a1.next());

        SocketMessage all = new SocketMessage("notice", "everyone");
        // At least 3, because sessions of other tests may still be pooled.
        assertTrue(WebSocketPool.operateAllClient(all) >= 3);
        assertEquals(all.toString(), a1.next());
        assertEquals(all.toString(), a2.next());
        assertEquals(all.toString(), b1.next());

        assertEquals(0, WebSocketPool.operateUserClient("nobody-" + UUID.randomUUID(), all));
        a1.session.close();
        a2.session.close();
        b1.session.close();
    }

    @Test
    public void closedSocketsLeaveThePoolAndUnregisteredOnesAreIgnored() throws Exception {
        String user = "c-" + UUID.randomUUID();
        Client c1 = sockJs().register(user);
        Client c2 = ws().register(user);
        await(() -> pooled(user) == 2);

        // The pool drops a closed session only after the server notices the close, so the count is
        // awaited.
        c1.session.close(CloseStatus.NORMAL);
        await(() -> pooled(user) == 1);
        assertEquals(1, WebSocketPool.operateUserClient(user, new SocketMessage("notice", "left one")));

        // Sessions that never sent a login name are not pooled, so opening and closing them leaves
        // this user's count at 1.
        Client never = ws();
        never.session.close();
        Client neverSockJs = sockJs();
        neverSockJs.session.close();
        assertEquals(1, WebSocketPool.operateUserClient(user, new SocketMessage("notice", "still one")));

        c2.session.close();
        // Once the last session is gone the user's entry is removed, so the list is null rather
        // than empty, and a push reaches 0 sessions.
        await(() -> new WebSocketPool().getSessionList(user) == null);
        assertEquals(0, WebSocketPool.operateUserClient(user, new SocketMessage("notice", "gone")));
    }
}
