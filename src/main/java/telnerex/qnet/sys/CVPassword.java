package telnerex.qnet.sys;

/**
 * JNI functions to encrypt and decrypt passwords
 * 
 */

public class CVPassword {
	static{
		// A load failure is only printed. The class still loads, and its native methods then throw
		// UnsatisfiedLinkError when called.
		try{
			System.loadLibrary("WorkflowEvent");
		}catch (Throwable e){
			System.out.println("WorkflowEvent.dll not loaded.");
		}
	}

	/**
	 * Encrypt password
	 * @param str String to encrypt.
	 * @return Encrypted string.
	 */
	public native String encrypt(String str);
	/**
	 * Decrypt password
	 * @param str Encrypted string to be decrypted.
	 * @return Decrypted String.
	 */
	public native String decrypt(String str);

	/**
	 * Encrypts a string using the given job id.
	 */
	public native String encryptStrong(String jobid, String pw);
	
}
