package telnerex.cte.alert.model;

import telnerex.cte.net.IdNameItem;

/**
 * An alert criterion of the host. Its name is the sentence that AlertCriteria splits: plain text
 * with input placeholders &lt;type,unit,default,min,max&gt;, e.g. "Alert when &lt;1,2,10,1,60&gt; jobs".
 */
public interface ICriteria {
	/** The criterion's id and name. */
	IdNameItem getCriterta();
}
