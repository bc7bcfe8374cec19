/*
 * A stand-in for the web-proxy SOAP service that the client in telnerex.cte.webproxy calls
 * (WebProxyWebServiceSoapStub, RpcHTTPSocket), written from that client's side of the protocol:
 * document/literal SOAP 1.1 (and 1.2) over HTTP, request and result elements as the stub's
 * operation descriptions and beans name them.
 *
 * Usage: java -cp <classes> webproxy.WebProxyStandIn <port> <evMgrSPort>
 *
 * Listens on 127.0.0.1:<port> (any path). The socket operations are real: ConnectRequestToEvMgrS
 * opens a TCP connection to the cell name it is given at <evMgrSPort> (the request carries no port)
 * and answers a new session id, or 0 when the connection cannot be made; SendRequestToEvMgrS writes
 * the decoded bytes to the session's connection and answers their count; RecvRequestToEvMgrS waits
 * for data and answers up to BlobSize bytes that arrived (none once the far end has closed);
 * DisconnectRequestToEvMgrS closes the connection (an unknown or closed session is ignored). A send
 * or receive on an unknown session is answered with a SOAP fault.
 *
 * The recovery operations keep a table of submitted recoveries, by id and status only:
 * RecoverySubmitReq answers a new recovery id with status 1 (pending);
 * RecoveryCheckReq answers a recovery's status; RecoveryCancelReq sets it to 2 (cancelled). Nothing
 * here carries a recovery out, so a recovery stays pending until cancelled. An unknown id is
 * answered with a SOAP fault. There is no exchange server behind this stand-in: GetClientInfoRAWReq
 * is answered with a SOAP fault, and IsSelDelEnabledReq with the negative answer (not enabled, no
 * time-out).
 */
package webproxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import telnerex.cte.webproxy.WebProxyAccessConstants;

public class WebProxyStandIn {
	private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final String TYPES = WebProxyAccessConstants.DMPROXY_SCHEME_URL;
	private static final int RECOVERY_PENDING = 1;
	private static final int RECOVERY_CANCELLED = 2;
	private static final int MAX_RECV = 1 << 20;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final int evMgrSPort;
	private final AtomicLong nextId = new AtomicLong(1);
	private final Map<BigInteger, Socket> sessions = new ConcurrentHashMap<>();
	private final Map<BigInteger, Integer> recoveries = new ConcurrentHashMap<>();

	/** A SOAP fault to answer; client = the request is at fault. */
	private static class Fault extends Exception {
		final boolean client;

		Fault(boolean client, String message) {
			super(message);
			this.client = client;
		}
	}

	/** Port 0 picks a free port (see getPort). */
	public WebProxyStandIn(int port, int evMgrSPort) throws IOException {
		this.evMgrSPort = evMgrSPort;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Stops the server and closes every open session. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		for (Socket s : sessions.values()) {
			close(s);
		}
		sessions.clear();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: webproxy.WebProxyStandIn <port> <evMgrSPort>");
			System.exit(1);
		}
		WebProxyStandIn standIn = new WebProxyStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		standIn.start();
		System.out.println("web-proxy stand-in on http://127.0.0.1:" + standIn.getPort() + "/, EvMgrS port " + args[1]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String envNs = SOAP11;
		String reply;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			Element request = parseRequest(in.readAllBytes());
			envNs = request.getOwnerDocument().getDocumentElement().getNamespaceURI();
			reply = answer(request);
		} catch (Fault f) {
			status = 500;
			reply = fault(envNs, f.client, f.getMessage());
		} catch (Exception e) {
			status = 500;
			reply = fault(envNs, false, String.valueOf(e));
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + envNs
				+ "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(SOAP12.equals(envNs) ? "application/soap+xml" : "text/xml") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The first element in the SOAP body. */
	private static Element parseRequest(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		Element env = doc.getDocumentElement();
		String ns = env.getNamespaceURI();
		if (!"Envelope".equals(env.getLocalName()) || !(SOAP11.equals(ns) || SOAP12.equals(ns))) {
			throw new Fault(true, "not a SOAP envelope");
		}
		NodeList bodies = env.getElementsByTagNameNS(ns, "Body");
		if (bodies.getLength() > 0) {
			for (Node n = bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					return (Element) n;
				}
			}
		}
		throw new Fault(true, "empty SOAP body");
	}

	private String answer(Element request) throws Fault, IOException {
		String name = request.getLocalName();
		if (!TYPES.equals(request.getNamespaceURI())) {
			throw new Fault(true, "unknown request " + name);
		}
		switch (name) {
		case "ConnectRequestToEvMgrS":
			return result("ConnectRequestToEvMgrSOP", "SessionID", connect(text(request, "EvMgrSServer")));
		case "SendRequestToEvMgrS":
			return result("SendRequestToEvMgrSOP", "BytesWritten", send(session(request), text(request, "BlobBase64")));
		case "RecvRequestToEvMgrS":
			return result("RecvRequestToEvMgrSOP", "BlobBase64", recv(session(request), number(request, "BlobSize")));
		case "DisconnectRequestToEvMgrS":
			Socket s = sessions.remove(number(request, "SessionID"));
			if (s != null) {
				close(s);
			}
			return "<DisconnectRequestToEvMgrSOPResponse xmlns=\"" + WebProxyAccessConstants.WEB_SERVICE_NAMESPACE + "\"/>";
		case "RecoverySubmitReq":
			BigInteger id = BigInteger.valueOf(nextId.getAndIncrement());
			recoveries.put(id, RECOVERY_PENDING);
			return recovery("RecoverySubmitReqOP", id);
		case "RecoveryCheckReq":
			return recovery("RecoveryCheckReqOP", recoveryId(request));
		case "RecoveryCancelReq":
			BigInteger cancelled = recoveryId(request);
			recoveries.put(cancelled, RECOVERY_CANCELLED);
			return recovery("RecoveryCancelReqOP", cancelled);
		case "IsSelDelEnabledReq":
			return result("IsSelDelEnabledOP", "IsTimeOut", "0", "IsSelDelEnabled", "0");
		case "GetClientInfoRAWReq":
			throw new Fault(false, "no exchange server behind the web-proxy stand-in");
		default:
			throw new Fault(true, "unknown request " + name);
		}
	}

	private String connect(String cellName) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(cellName, evMgrSPort), 10000);
		} catch (IOException | IllegalArgumentException e) {
			close(socket);
			return "0";
		}
		BigInteger id = BigInteger.valueOf(nextId.getAndIncrement());
		sessions.put(id, socket);
		return id.toString();
	}

	private static String send(Socket socket, String blob) throws IOException {
		byte[] data = blob == null ? new byte[0] : Base64.getDecoder().decode(blob);
		OutputStream out = socket.getOutputStream();
		out.write(data);
		out.flush();
		return String.valueOf(data.length);
	}

	/** Waits for at least one byte, then answers what arrived, up to size; nothing at end of stream. */
	private static String recv(Socket socket, BigInteger size) throws IOException {
		byte[] buf = new byte[size == null ? 0 : (int) Math.min(Math.max(size.longValue(), 0), MAX_RECV)];
		int n = buf.length == 0 ? 0 : socket.getInputStream().read(buf);
		return Base64.getEncoder().encodeToString(Arrays.copyOf(buf, Math.max(n, 0)));
	}

	private Socket session(Element request) throws Fault {
		BigInteger id = number(request, "SessionID");
		Socket socket = id == null ? null : sessions.get(id);
		if (socket == null) {
			throw new Fault(true, "unknown session " + id);
		}
		return socket;
	}

	private BigInteger recoveryId(Element request) throws Fault {
		BigInteger id = number(request, "RecoveryID");
		if (id == null || !recoveries.containsKey(id)) {
			throw new Fault(true, "unknown recovery " + id);
		}
		return id;
	}

	private String recovery(String operation, BigInteger id) {
		return result(operation, "IsTimeOut", "0", "RecoveryID", id.toString(), "Status", recoveries.get(id).toString());
	}

	/** The result element of an operation with its children, given as name/value pairs. */
	private static String result(String operation, String... children) {
		StringBuilder sb = new StringBuilder("<").append(operation).append("Result xmlns=\"")
				.append(WebProxyAccessConstants.WEB_SERVICE_NAMESPACE).append("\">");
		for (int i = 0; i < children.length; i += 2) {
			sb.append("<t:").append(children[i]).append(" xmlns:t=\"").append(TYPES).append("\">")
					.append(children[i + 1]).append("</t:").append(children[i]).append(">");
		}
		return sb.append("</").append(operation).append("Result>").toString();
	}

	private static String fault(String envNs, boolean client, String message) {
		String text = message == null ? "" : message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		if (SOAP12.equals(envNs)) {
			return "<soap:Fault><soap:Code><soap:Value>soap:" + (client ? "Sender" : "Receiver")
					+ "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + text
					+ "</soap:Text></soap:Reason></soap:Fault>";
		}
		return "<soap:Fault><faultcode>soap:" + (client ? "Client" : "Server") + "</faultcode><faultstring>" + text
				+ "</faultstring></soap:Fault>";
	}

	private static String text(Element request, String child) {
		NodeList nodes = request.getElementsByTagNameNS(TYPES, child);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static BigInteger number(Element request, String child) throws Fault {
		String text = text(request, child);
		try {
			return text == null ? null : new BigInteger(text);
		} catch (NumberFormatException e) {
			throw new Fault(true, child + " is not an integer: " + text);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already unusable
		}
	}
}
