/*
 * Calls a stored procedure with one XML-encoded argument and decodes the first column of the first
 * row back into an object. A decoded GenericResp with a non-zero error code becomes an exception
 * carrying its message.
 */
package telnerex.cte.cm.db;

import telnerex.cte.common.xml.XMLDecoder;
import telnerex.cte.common.xml.XMLEncoder;
import telnerex.msgs.CM.GenericResp;

import java.sql.ResultSet;

public class DBXml {

	private static String encode(Object request) throws Exception {
		String xmlHeader = "<?xml version='1.0' encoding='UTF-8'?>";
		String xmlRequest = XMLEncoder.encode(request);

		// The XML declaration is removed from the front, so only the element text reaches the
		// procedure.
		if (xmlRequest.startsWith(xmlHeader))
			xmlRequest = xmlRequest.substring(xmlHeader.length());
		
		return xmlRequest;
	}

	public static Object execute(String procedure, Object request)
			throws Exception {
		Object result;
		// For example, procedure GetFolder gives {call GetFolder(?)}.
		String sql = String.format("{call %s(?)}", procedure);
		String req = encode(request);

		System.out.println("DBXml (Request) > [" + procedure + "] - ["
				+ req + "]");

		DBSelect db = DBSelect.create(sql);
		db.getStatement().setString(1, req);

		try {
			ResultSet rs = db.execute();

			if (rs.next()) {
				String resp = rs.getString(1);
				System.out.println("DBXml (Response) > [" + resp + "]");

				result = XMLDecoder.decode(resp);

				// True when the decoded object's class is GenericResp or one of its supertypes.
				if (result.getClass().isAssignableFrom(GenericResp.class)) {
					if (((GenericResp) result).getErrorCode() != 0)
						throw new Exception(
								((GenericResp) result).getErrorMessage());
				}

				return result;
			}

			// An empty result set is reported as an error rather than returned as null.
			throw new Exception("the procedure [" + procedure
					+ "] did not produce any result");
		} finally {
			if (db != null)
				db.close();
		}
	}
}
