package telnerex.cte.cvsession;

import telnerex.qnet.sys.CVPassword;

/**
 * The product's password decryption, telnerex.qnet.sys.CVPassword (native, library WorkflowEvent),
 * under the name PasswordHelper uses. As in archive.Config, a native library that fails to load
 * surfaces as an Exception.
 */
public class CvPassword extends CVPassword
{
	public String decrpyt(String cipher) throws Exception
	{
		try {
			return decrypt(cipher);
		} catch (UnsatisfiedLinkError ex) {
			throw new Exception(ex.toString());
		}
	}
}
