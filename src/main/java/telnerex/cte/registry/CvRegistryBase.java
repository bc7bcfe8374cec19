package telnerex.cte.registry;

import java.util.List;
import java.util.TreeMap;

/**
 * The product registry: typed values under keys, read and written below a root key path. rootKey
 * is the root given to the constructor, or the registry's default path when none is given;
 * clusterRootKey, used by the overloads whose IsCluster is true, is the default path. Key paths are
 * appended to a root as they are, so a root ends with the path separator. Reads of an absent key
 * or value give null (false for the exists checks); writes create the key.
 */
public abstract class CvRegistryBase
{
	protected String rootKey;
	protected String clusterRootKey;

	protected CvRegistryBase(String rootKey)
	{
		this.clusterRootKey = getDefaultRegistryPath();
		this.rootKey = rootKey != null ? rootKey : clusterRootKey;
	}

	/** The product's root key path, ending with the separator. */
	protected abstract String getDefaultRegistryPath();

	public abstract Boolean isKeyExists(String key);
	public abstract Boolean isKeyExists(String key, boolean IsCluster);

	public abstract Boolean isValueExists(String key, String value);
	public abstract Boolean isValueExists(String key, String value, boolean IsCluster);

	public abstract byte[] getByteValue(String key, String value);
	public abstract byte[] getByteValue(String key, String value, boolean IsCluster);

	public abstract Integer getIntValue(String key,String value);
	public abstract Integer getIntValue(String key,String value,boolean IsCluster);

	public abstract Long getLongValue(String key, String value);
	public abstract Long getLongValue(String key, String value, boolean IsCluster);

	public abstract String getStringValue(String key, String value);
	public abstract String getStringValue(String key, String value, boolean IsCluster);

	public abstract String getExpandedStringValue(String key, String value);
	public abstract String getExpandedStringValue(String key, String value, boolean IsCluster);

	public abstract String[] getMultiStringValue(String key, String value);
	public abstract String[] getMultiStringValue(String key, String value, boolean IsCluster);

	public abstract TreeMap<String, Object> getValues(String key);
	public abstract TreeMap<String, Object> getValues(String key, boolean IsCluster);

	public abstract List<String> getKeys(String key);
	public abstract List<String> getKeys(String key, boolean IsCluster);

	public abstract void setByteValue(String key,String value,byte[] data);
	public abstract void setByteValue(String key,String value,byte[] data, boolean IsCluster);

	public abstract void setIntValue(String key,String value,Integer data);
	public abstract void setIntValue(String key,String value,Integer data, boolean IsCluster);

	public abstract void setLongValue(String key, String value, Long data);
	public abstract void setLongValue(String key, String value, Long data, boolean IsCluster);

	public abstract void setStringValue(String key,String value,String data);
	public abstract void setStringValue(String key,String value,String data, boolean IsCluster);

	public abstract void setExpandedStringValue(String key,String value, String data);
	public abstract void setExpandedStringValue(String key,String value, String data, boolean IsCluster);
}
