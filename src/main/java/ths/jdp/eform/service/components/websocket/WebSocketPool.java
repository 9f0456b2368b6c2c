/*
 * Keeps pooled WebSocket sessions in static maps shared by every caller: sessions grouped by login
 * name, registration times per login name and per session id, and a reverse index from session id
 * to login name. Sessions enter through addWebSocketSession and leave through
 * removeWebSocketSession, which also prunes closed sessions under the same name. The operate
 * methods send a SocketMessage's toString() text to the open sessions of one name, of one session
 * id, or of every name, and count the sends that complete. Every send goes through sendMessage,
 * which locks the session.
 */
package ths.jdp.eform.service.components.websocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

import ths.jdp.eform.model.components.websocket.SocketMessage;

/*
 * WebSocketSession Pool
 */
public class WebSocketPool {

	/**
	 * loginName : WebSocketSession
	 */
	private static ConcurrentMap<String, List<WebSocketSession>> loginNameWebSocketSession = new ConcurrentHashMap<String, List<WebSocketSession>>();

	/**
	 * loginName : time
	 */
	private static ConcurrentMap<String, Long> customCode2Time = new ConcurrentHashMap<String, Long>();

	/**
	 * WebSocketSessionId : time
	 */
	private static ConcurrentMap<String, Long> sessionId2Time = new ConcurrentHashMap<String, Long>();

	/**
	 * WebSocketSession ID : loginName
	 */
	private static ConcurrentMap<String, String> webSocketSessionIdloginName = new ConcurrentHashMap<String, String>();

	/**
	 * 
	 * @param webSocketSession
	 * @param loginName
	 */
	static void addWebSocketSession(WebSocketSession webSocketSession, String loginName) {
		List<WebSocketSession> loginNameList = loginNameWebSocketSession.get(loginName);
		if (loginNameList == null) {
			loginNameList = new ArrayList<WebSocketSession>();
			loginNameList.add(webSocketSession);
			loginNameWebSocketSession.put(loginName, loginNameList);
		} else {
			// No duplicate check is made, so registering the same session twice leaves two entries
			// in the list; ArrayList.removeAll later drops every copy at once.
			loginNameList.add(webSocketSession);
		}
		// Both times are overwritten on each call, so they hold the latest registration, not the
		// first.
		Long curTimeMills = System.currentTimeMillis();
		customCode2Time.put(loginName, curTimeMills);
		sessionId2Time.put(webSocketSession.getId(), curTimeMills);
		// removeWebSocketSession finds a session's name only through this reverse index, so it
		// must be written for every pooled session.
		webSocketSessionIdloginName.put(webSocketSession.getId(), loginName);
	}

	/**
	 * 
	 * @param webSocketSession
	 */
	static void removeWebSocketSession(WebSocketSession webSocketSession) {
		// WebSocketSession remove from WebSocketSession Queue
		String loginName = webSocketSessionIdloginName.get(webSocketSession.getId());
		// a session that never sent its login name was never pooled
		if (loginName == null) {
			return;
		}
		List<WebSocketSession> loginNameList = loginNameWebSocketSession.get(loginName);
		if (loginNameList == null) {
			return;
		}
		// Matching is by session id, and every closed session under the same name is collected as
		// well. Example: alice holds A (open), B (closed), C (open); removing A collects A and B,
		// leaves [C] and keeps alice's entry.
		List<WebSocketSession> removeList = new ArrayList<WebSocketSession>();
		for (int i = 0; i < loginNameList.size(); i++) {
			WebSocketSession haveWebSocketSession = loginNameList.get(i);
			if (webSocketSession == null || haveWebSocketSession == null) {
				removeList.add(null);
			} else {
				if (StringUtils.equals(haveWebSocketSession.getId(), webSocketSession.getId())) {
					removeList.add(haveWebSocketSession);
					webSocketSessionIdloginName.remove(webSocketSession.getId());
					sessionId2Time.remove(haveWebSocketSession.getId());
				}
				if (!haveWebSocketSession.isOpen()) {
					removeList.add(haveWebSocketSession);
					// Dropping a closed sibling's reverse entry means that sibling's own later
					// close callback returns early at the null-name check.
					webSocketSessionIdloginName.remove(haveWebSocketSession.getId());
					sessionId2Time.remove(haveWebSocketSession.getId());
				}
			}
		}
		try {
			if (loginNameList != null && removeList != null && loginNameList.size() > 0 && removeList.size() > 0) {
				loginNameList.removeAll(removeList);
			}
			// When the last session of a name goes, the name's list and its time entry are
			// removed, so this method leaves no empty list behind.
			if (loginNameList.size() == 0) {
				loginNameWebSocketSession.remove(loginName);
				customCode2Time.remove(loginName);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @param clientCode
	 * @param socketMessage
	 */
	public static int operateUserClient(String clientCode, SocketMessage socketMessage) {
		//return_count:总链接计数
		int return_count = 0;
		// Returns the number of sends that completed; a closed session, or one whose send throws,
		// is not counted. Example: sessions [open, closed, open] with the last send throwing
		// returns 1.
		try {
			// An unknown clientCode leaves this empty list in place, so nothing is sent and 0 is
			// returned.
			List<WebSocketSession> loginNameList = new ArrayList<WebSocketSession>();
			if (loginNameWebSocketSession.get(clientCode) != null) {
				loginNameList = loginNameWebSocketSession.get(clientCode);
			}
			if (loginNameList != null) {
				boolean existNull = false;
				for (int i = 0; i < loginNameList.size(); i++) {
					WebSocketSession haveWebSocketSession = loginNameList.get(i);
					if (haveWebSocketSession == null) {
						existNull = true;
						continue;
					}
					try {
						if (haveWebSocketSession.isOpen()) {
							sendMessage(haveWebSocketSession, new TextMessage(socketMessage.toString()));
							return_count ++;
						} else {
							existNull = true;
							System.out.println("【WebSocketPool】【" + clientCode + "】的PC客户端【" + (i + 1) + "】已经关闭!");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// clearNullSession takes out only null entries; closed sessions flagged here stay
				// in the list until removeWebSocketSession prunes them.
				if (existNull) {
					clearNullSession(loginNameList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return return_count;
	}

	/**
	 * 发送消息给所有登录的客户端
	 * 
	 * @param socketMessage
	 */
	public static int operateAllClient(SocketMessage socketMessage) {
		//总链接计数
		int return_count = 0;
		try {
			List<WebSocketSession> loginNameList = new ArrayList<WebSocketSession>();
			// The ConcurrentHashMap iterator does not throw if names are added or removed during
			// the loop; such names may or may not be reached.
			for (Map.Entry<String, List<WebSocketSession>> entry : loginNameWebSocketSession.entrySet()) {// 遍历所有用户
				String loginName = entry.getKey();
				loginNameList = entry.getValue();
				if (loginNameList != null) {
					boolean existNull = false;
					for (int i = 0; i < loginNameList.size(); i++) {// 遍历单一个用户的不同客户端
						WebSocketSession haveWebSocketSession = loginNameList.get(i);
						if (haveWebSocketSession == null) {
							existNull = true;
							continue;
						}
						try {
							if (haveWebSocketSession != null && haveWebSocketSession.isOpen()) {
								TextMessage textMessage = new TextMessage(socketMessage.toString());
								sendMessage(haveWebSocketSession, textMessage);
								return_count ++;
							} else {
								existNull = true;
								System.out.println("【WebSocketPool】【" + loginName + "】的PC客户端【" + i + "】已经关闭!");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (existNull) {
						clearNullSession(loginNameList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return return_count;
	}

	/**
	 * Unlike the other senders, this is an instance method. It scans only clientCode's list and
	 * sends to the entries whose session id equals clientId, returning how many of those sends
	 * completed.
	 */
	public int operateUserClientById(String clientCode, String clientId, SocketMessage socketMessage) {
		//return_count:总链接计数
		int return_count = 0;
		try {
			List<WebSocketSession> loginNameList = new ArrayList<WebSocketSession>();
			if (loginNameWebSocketSession.get(clientCode) != null) {
				loginNameList = loginNameWebSocketSession.get(clientCode);
			}
			if (loginNameList != null) {
				boolean existNull = false;
				for (int i = 0; i < loginNameList.size(); i++) {
					WebSocketSession haveWebSocketSession = loginNameList.get(i);
					if (haveWebSocketSession == null) {
						existNull = true;
						continue;
					}
					if (haveWebSocketSession.getId().equals(clientId)) {
						try {
							if (haveWebSocketSession.isOpen()) {
								sendMessage(haveWebSocketSession, new TextMessage(socketMessage.toString()));
								return_count ++;
							} else {
								existNull = true;
								System.out.println("【WebSocketPool】【" + clientId + "】的PC客户端【" + i + "】已经关闭!");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (existNull) {
					clearNullSession(loginNameList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return return_count;
	}

	/**
	 * 
	 * @param loginName
	 * @return List<WebSocketSession>
	 */
	public List<WebSocketSession> getSessionList(String loginName) {
		// Returns the pooled list itself, or null for an unknown name, so changes to it change the
		// pool.
		return loginNameWebSocketSession.get(loginName);
	}

	public ConcurrentMap<String, List<WebSocketSession>> getLoginNameWebSocketSession() {
		return loginNameWebSocketSession;
	}

	/**
	 * These setters are instance methods, yet they replace the static maps, so the new map applies
	 * to every caller of the class.
	 */
	public void setLoginNameWebSocketSession(
			ConcurrentMap<String, List<WebSocketSession>> loginNameWebSocketSession) {
		WebSocketPool.loginNameWebSocketSession = loginNameWebSocketSession;
	}

	public static ConcurrentMap<String, String> getWebSocketSessionIdloginName() {
		return webSocketSessionIdloginName;
	}

	public void setWebSocketSessionIdloginName(
			ConcurrentMap<String, String> webSocketSessionIdloginName) {
		WebSocketPool.webSocketSessionIdloginName = webSocketSessionIdloginName;
	}

	public ConcurrentMap<String, Long> getCustomCode2Time() {
		return customCode2Time;
	}

	public void setCustomCode2Time(ConcurrentMap<String, Long> loginNameTime) {
		customCode2Time = loginNameTime;
	}

	public ConcurrentMap<String, Long> getSessionId2Time() {
		return sessionId2Time;
	}

	public void setSessionId2Time(ConcurrentMap<String, Long> sessionId2Time) {
		WebSocketPool.sessionId2Time = sessionId2Time;
	}

	private static void sendMessage(WebSocketSession session, TextMessage textMessage) throws IOException {
		// Locking on the session keeps two threads from writing to one session at the same time
		// when operate calls overlap.
		synchronized (session) {
			session.sendMessage(textMessage);
		}
	}

	/**
	 * Deletes through the iterator so elements can be removed in place while walking the list.
	 */
	private static void clearNullSession(List<WebSocketSession> sessionList) {
		Iterator<WebSocketSession> iterator = sessionList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == null) {
				iterator.remove();
			}
		}
	}
}
