package telnerex.cte.component.table;

/**
 * this method shall return the text for one paragraph
 * 
 *
 */
public interface ParagraphText
{
	
	/**
	 * 
	 * @param width in number of character
	 * @return
	 */
	public String getParagraphText(int width);
}
