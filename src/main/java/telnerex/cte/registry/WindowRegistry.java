/*
 * Reads and writes Windows registry data under HKEY_LOCAL_MACHINE through JNA's Advapi32Util.
 * Every call builds its path by joining a prefix and the caller's key with no separator added; the
 * prefix is clusterRootKey when the IsCluster flag is true and rootKey otherwise. Getters confirm
 * that the key, and where needed the value, exist before reading, and return null when they don't.
 * Setters create a missing key before writing. A Win32Exception is printed and turned into null or
 * false, or simply dropped for setters.
 */
package telnerex.cte.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class WindowRegistry extends CvRegistryBase
{
	/**
	 * The trailing backslash lets a key appended by plain string concatenation land beneath this
	 * path as a subkey.
	 */
	public static final String DEFAULT_REGISTRY_PATH = "SOFTWARE\\TelneRex Systems\\Galaxy\\";
	/**
	 * Every read and write in this class targets this hive. On Windows, writing here usually needs
	 * elevated rights, and a denied write only reaches the catch blocks below.
	 */
	private static final WinReg.HKEY WINDOWNS_ROOT_HKEY = WinReg.HKEY_LOCAL_MACHINE;

	public WindowRegistry(String rootKey)
	{
		super(rootKey);
	}

	@Override
	protected String getDefaultRegistryPath()
	{
		return DEFAULT_REGISTRY_PATH;
	}

	/**
	 * Each overload without the flag passes false, so it always uses rootKey.
	 */
	@Override
	public Boolean isKeyExists(String key)
	{
		return isKeyExists(key, false);
	}
	@Override
	public Boolean isKeyExists(String key, boolean IsCluster)
	{
		try
		{
			// With prefix "SOFTWARE\\TelneRex Systems\\Galaxy\\" and key "Net", the path becomes
			// "SOFTWARE\\TelneRex Systems\\Galaxy\\Net".
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			return Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return false;
		}
	}

	@Override
	public Boolean isValueExists(String key, String value)
	{
		return isValueExists(key, value, false);
	}
	@Override
	public Boolean isValueExists(String key, String value, boolean IsCluster)
	{
		try
		{
			// The value is looked up by name inside the key at keyPath; a missing key makes the
			// call return false.
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			return Advapi32Util.registryValueExists(WINDOWNS_ROOT_HKEY, keyPath, value);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return false;
		}
	}

	@Override
	public byte[] getByteValue(String key, String value)
	{
		return getByteValue(key, value, false);
	}
	@Override
	public byte[] getByteValue(String key, String value, boolean IsCluster)
	{
		try
		{
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			// Checking first turns a missing key or value into null rather than an exception. If
			// the value is deleted between the check and the read, the catch path still returns
			// null.
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath) || ! Advapi32Util.registryValueExists(WINDOWNS_ROOT_HKEY, keyPath, value))
			{
				return null;
			}
			// Returns the stored bytes as an array, so a null result from this method can only
			// mean missing or failed.
			return Advapi32Util.registryGetBinaryValue(WINDOWNS_ROOT_HKEY, keyPath, value);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return null;
		}
	}
	
	@Override
	public Integer getIntValue(String key,String value)
	{
		return getIntValue(key, value, false);
	}
	@Override
	public Integer getIntValue(String key,String value,boolean IsCluster)
	{
		try
		{
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath) || ! Advapi32Util.registryValueExists(WINDOWNS_ROOT_HKEY, keyPath, value))
			{
				return null;
			}
			// The DWORD is boxed into an Integer, which is why this method can return null.
			return Advapi32Util.registryGetIntValue(WINDOWNS_ROOT_HKEY, keyPath, value);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return null;
		}
	}
	
	@Override
	public Long getLongValue(String key, String value)
	{
		return getLongValue(key, value, false);
	}
	@Override
	public Long getLongValue(String key, String value, boolean IsCluster)
	{
		try
		{
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath) || ! Advapi32Util.registryValueExists(WINDOWNS_ROOT_HKEY, keyPath, value))
			{
				return null;
			}
			// Reads a 64-bit QWORD value and boxes it into a Long.
			return Advapi32Util.registryGetLongValue(WINDOWNS_ROOT_HKEY, keyPath, value);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return null;
		}
	}

	@Override
	public String getStringValue(String key, String value)
	{
		return getStringValue(key, value, false);
	}
	@Override
	public String getStringValue(String key, String value, boolean IsCluster)
	{
		try
		{
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath) || ! Advapi32Util.registryValueExists(WINDOWNS_ROOT_HKEY, keyPath, value))
			{
				return null;
			}
			// Reads a REG_SZ value.
			return Advapi32Util.registryGetStringValue(WINDOWNS_ROOT_HKEY, keyPath, value);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return null;
		}
	}

	@Override
	public String getExpandedStringValue(String key, String value)
	{
		return getExpandedStringValue(key,value,false);
	}
	@Override
	public String getExpandedStringValue(String key, String value, boolean IsCluster)
	{
		try
		{
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			if ( ! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath) || ! Advapi32Util.registryValueExists(WINDOWNS_ROOT_HKEY, keyPath, value ))
			{
				return null;
			}
			return Advapi32Util.registryGetExpandableStringValue(WINDOWNS_ROOT_HKEY, keyPath, value);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return null;
		}
	}

	@Override
	public String[] getMultiStringValue(String key, String value)
	{
		return getMultiStringValue(key,value,false);
	}
	@Override
	public String[] getMultiStringValue(String key, String value, boolean IsCluster)
	{
		try
		{
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath) || ! Advapi32Util.registryValueExists(WINDOWNS_ROOT_HKEY, keyPath, value))
			{
				return null;
			}
			// Each string of the REG_MULTI_SZ value becomes one element of the array.
			return Advapi32Util.registryGetStringArray(WINDOWNS_ROOT_HKEY,keyPath, value);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return null;
		}
	}

	@Override
	public TreeMap<String, Object> getValues(String key)
	{
		return getValues(key, false);
	}
	@Override
	public TreeMap<String, Object> getValues(String key, boolean IsCluster)
	{
		try
		{
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			// Only the key is checked here. An existing key with no values yields an empty map,
			// while a missing key yields null.
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath))
			{
				return null;
			}
			// The map is sorted by value name, and each entry's Java type depends on that value's
			// registry type.
			return Advapi32Util.registryGetValues(WINDOWNS_ROOT_HKEY, keyPath);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return null;
		}
	}

	@Override
	public List<String> getKeys(String key)
	{
		return getKeys(key, false);
	}
	@Override
	public List<String> getKeys(String key, boolean IsCluster)
	{
		try
		{
			String keyPath = (IsCluster ? clusterRootKey : rootKey) + key;
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, keyPath))
			{
				return null;
			}
			// Arrays.asList returns a fixed-size list backed by the array, so add or remove on it
			// throws UnsupportedOperationException.
			return Arrays.asList(Advapi32Util.registryGetKeys(WINDOWNS_ROOT_HKEY, keyPath));
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void setByteValue(String key,String value,byte[] data)
	{
		setByteValue(key, value, data, false);
	}
	@Override
	public void setByteValue(String key,String value,byte[] data, boolean IsCluster)
	{
		try
		{
			// In setters fullPath holds only the prefix. The key is appended for the existence
			// check and the write, but it is passed separately as the child name when the key is
			// created.
			String fullPath = (IsCluster ? clusterRootKey : rootKey);
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, fullPath+key))
			{
				// Creates key as a child of fullPath, so a later write to fullPath+key finds it.
				Advapi32Util.registryCreateKey(WINDOWNS_ROOT_HKEY, fullPath, key);
			}
			Advapi32Util.registrySetBinaryValue(WINDOWNS_ROOT_HKEY, fullPath+key, value, data);
		}
		catch (Win32Exception w32ex)
		{
			// A failed write is only printed, so the caller gets no signal that nothing was
			// stored.
			w32ex.printStackTrace();
		}
	}
	
	@Override
	public void setIntValue(String key,String value,Integer data)
	{
		setIntValue(key, value, data, false);
	}
	@Override
	public void setIntValue(String key,String value,Integer data, boolean IsCluster)
	{
		try
		{
			String fullPath = (IsCluster ? clusterRootKey : rootKey);
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, fullPath+key))
			{
				Advapi32Util.registryCreateKey(WINDOWNS_ROOT_HKEY, fullPath, key);
			}
			// data is unboxed to an int here, so a null data throws NullPointerException, which
			// this catch does not handle.
			Advapi32Util.registrySetIntValue(WINDOWNS_ROOT_HKEY, fullPath+key, value, data);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
		}
	}
	
	@Override
	public void setLongValue(String key, String value, Long data)
	{
		setLongValue(key, value, data, false);
	}
	@Override
	public void setLongValue(String key, String value, Long data, boolean IsCluster)
	{
		try
		{
			String fullPath = (IsCluster ? clusterRootKey : rootKey);
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, fullPath+key))
			{
				Advapi32Util.registryCreateKey(WINDOWNS_ROOT_HKEY, fullPath, key);
			}
			// As with setIntValue, a null Long throws NullPointerException while unboxing and is
			// not caught.
			Advapi32Util.registrySetLongValue(WINDOWNS_ROOT_HKEY,fullPath+key, value, data);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
		}
	}
	
	@Override
	public void setStringValue(String key,String value,String data)
	{
		setStringValue(key, value, data, false);
	}
	@Override
	public void setStringValue(String key,String value,String data, boolean IsCluster)
	{
		try
		{
			String fullPath = (IsCluster ? clusterRootKey : rootKey);
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, fullPath+key))
			{
				Advapi32Util.registryCreateKey(WINDOWNS_ROOT_HKEY, fullPath, key);
			}
			// Stores data as a REG_SZ value named value, replacing any existing value with that
			// name.
			Advapi32Util.registrySetStringValue(WINDOWNS_ROOT_HKEY,fullPath+key, value, data);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
		}
	}

	@Override
	public void setExpandedStringValue(String key,String value, String data)
	{
		setExpandedStringValue(key, value, data, false);
	}
	@Override
	public void setExpandedStringValue(String key,String value, String data, boolean IsCluster)
	{
		try
		{
			String fullPath = (IsCluster ? clusterRootKey : rootKey);
			if (! Advapi32Util.registryKeyExists(WINDOWNS_ROOT_HKEY, fullPath+key))
			{
				Advapi32Util.registryCreateKey(WINDOWNS_ROOT_HKEY, fullPath, key);
			}
			// Stores data as a REG_EXPAND_SZ value. getExpandedStringValue reads this type back.
			Advapi32Util.registrySetExpandableStringValue(WINDOWNS_ROOT_HKEY, fullPath+key, value, data);
		}
		catch (Win32Exception w32ex)
		{
			w32ex.printStackTrace();
		}
	}
}
