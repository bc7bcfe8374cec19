/*
 * Checks DBXml.execute against FakeDb. A GenericResp with a non-zero error code becomes an
 * exception carrying its error message. A procedure with no result row becomes a "did not produce
 * any result" exception. Error code 0 comes back as the response object.
 */
package telnerex.cte.cm.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import telnerex.msgs.CM.GenericResp;
import telnerex.msgs.CM.GetSite;

class DBXmlTest {

	@BeforeEach
	void fakeServer() {
		FakeDb.install();
	}

	@Test
	void anErrorAnswerOrNoAnswerFails() throws Exception {
		FakeDb.results.add(new Object[][] { { "<GenericResp class=\"telnerex.msgs.CM.GenericResp\"><errorCode>3</errorCode><errorMessage>no such site</errorMessage></GenericResp>" } });
		assertEquals("no such site", assertThrows(Exception.class, () -> DBXml.execute(CMDB.SP_GET_SITE, new GetSite())).getMessage());

		// Nothing is queued for this call, so the query returns no rows.
		assertEquals("the procedure [p_GetSite] did not produce any result",
				assertThrows(Exception.class, () -> DBXml.execute(CMDB.SP_GET_SITE, new GetSite())).getMessage());

		FakeDb.results.add(new Object[][] { { "<GenericResp class=\"telnerex.msgs.CM.GenericResp\"><errorCode>0</errorCode></GenericResp>" } });
		assertEquals(0, ((GenericResp) DBXml.execute(CMDB.SP_GET_SITE, new GetSite())).getErrorCode());
		// The request is the XML of the message, bound as the procedure's single parameter.
		assertEquals("{call p_GetSite(?)} <- [<GetSite class=\"telnerex.msgs.CM.GetSite\" />]", FakeDb.log.get(0));
	}
}
