/*
 * Calls CvPassword.decrpyt and, when it throws, prints the stack trace, keeps the message in
 * errorMessage and returns null instead.
 */
package telnerex.cte.cvsession;

public class PasswordHelper
{
	private CvPassword cv = new CvPassword();
	
	public String errorMessage = null;
	
	public String decrpyt(String cipher)
	{
		String plainText = null;
		try {
			plainText = cv.decrpyt(cipher);
		} catch(Exception ex) {
			errorMessage = ex.getMessage() ;
			ex.printStackTrace();
		}
		return plainText ;
	}
	public void clear()
	{
		this.cv = null;
	}
}
