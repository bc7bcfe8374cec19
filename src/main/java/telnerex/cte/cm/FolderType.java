/*
 * Maps folder kinds to the integer codes stored on folders and to display text; fromInt falls back
 * to LIST for any unknown code.
 */
package telnerex.cte.cm;

public enum FolderType
{
	LIST(1,"List"),
	DOCUMENT(2, "Document");
	private int flag;
	private String text;

	private FolderType(int flag, String text)
	{
		this.flag = flag;
		this.text = text;
	}

	public int toInt()
	{
		return flag;
	}

	@Override
	public String toString()
	{
		return text;
	}

	public static FolderType fromInt(int type)
	{
		for (FolderType ftype: FolderType.values())
		{
			if (ftype.toInt()==type)
				return ftype;
		}
		return LIST;
	}
}
