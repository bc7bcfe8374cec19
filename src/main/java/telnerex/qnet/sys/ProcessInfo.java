package telnerex.qnet.sys;

public class ProcessInfo {
	static{
		// A missing library is only printed, and any native method below then throws
		// UnsatisfiedLinkError when called. Catching Throwable also covers SecurityException.
		try{
			System.loadLibrary("GUI_JNI");
		}catch (Throwable e){
			System.out.println("GUI_JNI.dll not loaded.");
		}
	}
	
	/**
	 * Get the parent process id of current java process
	 * @return parent process id
	 */
	public native long getParentProcessId();
	public native long getProcessId();
	
	/**
	 * Returns the thread id
	 * @return thread id
	 */
	public native long getThreadId();
	
	/**
	 * Returns true if the given registry key is present.
	 * @param keyName  String name of the registry key.
	 * @return boolean
	 */
	public native boolean isKeyPresent(String keyName); 
	
	/**
	 * Returns value of registry entry
	 * @param keyName  String name of the registry key.
	 * 
	 * @param valueName String name of the registry key value.
	 * @return String value of a registry key.
	 */
	public native String getKeyValue(String keyName, String valueName);
	
	
	public native String getGalaxyControlSetKey(String szKeyName);
	public native int    createProcessIdEntry();
	public native int    removeProcessIdEntry(); 
	
	public native String encryptPassword(String clearString);
	public native String decryptPassword(String encryptedString);
}
