/*
 * Calls the recovery and selective-delete operations of one WebProxyStandIn service through stubs
 * that WebProxyWebServiceLocator makes from the service URL. The service is started in start and
 * stopped in stop. The recovery test runs submit, check, cancel and check again, in that order, on
 * one recovery ID.
 */
package telnerex.cte.webproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.rmi.RemoteException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import webproxy.WebProxyStandIn;

/** The locator's stubs call the other operations of the web-proxy service (stand-in). */
public class WebProxyWebServiceLocatorTest
{
	private static WebProxyStandIn proxy;
	private static String url;

	@BeforeAll
	static void start() throws Exception
	{
		proxy = new WebProxyStandIn(0, 1);
		proxy.start();
		url = "http://127.0.0.1:" + proxy.getPort() + "/";
	}

	@AfterAll
	static void stop()
	{
		proxy.stop();
	}

	@Test
	void recoveryIsSubmittedCheckedAndCancelled() throws Exception
	{
		WebProxyWebServiceSoap port = new WebProxyWebServiceLocator(url).getWebProxyWebServiceSoap();
		RecoveryResp submitted = port.recoverySubmitReqOP(
			new RecoverySubmitReq("exch01", Base64.encode(new int[] { 1, 2, 3 }), BigInteger.TEN));
		// A fresh submission reports status 1 and no timeout.
		assertEquals(BigInteger.ZERO, submitted.getIsTimeOut());
		assertEquals(BigInteger.ONE, submitted.getStatus());
		BigInteger id = submitted.getRecoveryID();
		assertTrue(id.signum() > 0);

		assertEquals(id, port.recoveryCheckReqOP(new RecoveryCheckReq("exch01", id, BigInteger.TEN)).getRecoveryID());
		// Cancel answers status 2, and the check after it reports 2 as well, so the cancellation
		// holds between calls.
		assertEquals(BigInteger.TWO, port.recoveryCancelReqOP(new RecoveryCancelReq("exch01", id, BigInteger.TEN)).getStatus());
		assertEquals(BigInteger.TWO, port.recoveryCheckReqOP(new RecoveryCheckReq("exch01", id, BigInteger.TEN)).getStatus());

		// The ID plus ten was never handed out, and the service's fault arrives as a
		// RemoteException naming the unknown recovery.
		RemoteException fault = assertThrows(RemoteException.class,
			() -> port.recoveryCheckReqOP(new RecoveryCheckReq("exch01", id.add(BigInteger.TEN), BigInteger.TEN)));
		assertTrue(fault.getMessage().contains("unknown recovery"), fault.getMessage());
	}

	@Test
	void portByInterfaceSpeaksSoap12() throws Exception
	{
		// Asked by interface, the locator hands out the SOAP 1.2 stub.
		WebProxyWebServiceSoap port = (WebProxyWebServiceSoap) new WebProxyWebServiceLocator(url).getPort(WebProxyWebServiceSoap.class);
		assertTrue(port instanceof WebProxyWebServiceSoap12Stub);
		IsSelDelEnabledResp resp = port.isSelDelEnabledOP(new IsSelDelEnabledReq("exch01", BigInteger.TEN));
		assertEquals(BigInteger.ZERO, resp.getIsSelDelEnabled());
		assertEquals(BigInteger.ZERO, resp.getIsTimeOut());
	}
}
