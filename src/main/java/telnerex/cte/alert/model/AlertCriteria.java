/*
 * Wraps an ICriteria and splits its name into plain text pieces and numeric input placeholders, so
 * a criterion can be shown as a sentence with editable values. The constructor parses the name
 * right away and fills the list that getParsedName returns. setValueAt then writes values into
 * that list's placeholders by their position. isCompositeCriteria inspects the placeholder types.
 * Equality and hash code depend only on the wrapped criteria, so the parsed values, selection,
 * report and task ids never affect them.
 */
package telnerex.cte.alert.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class AlertCriteria {
	private ICriteria criteria;
	
	/**
	 * Mixed list of String text pieces and CriteriaInput placeholders, in the order they appear in
	 * the name.
	 */
	private List tokenizedName=null;

	private String alertValue;

	private int reportId;

	private int taskId;

	private boolean selected;

	/**
	 * @see #getCriteria()
	 * 
	 * @param criteria
	 */
	public AlertCriteria(ICriteria criteria) {		
		this.criteria = criteria;
		parseCriteria(this.criteria.getCriterta().getName());
	}
	
	public ICriteria getCriteria(){
		return criteria;
	}
	
	public List getParsedName(){
		return tokenizedName;
	}
	
	public boolean equals(Object obj){
		if(this==obj)
			return true;
		if(!(obj instanceof AlertCriteria))
			return false;
		AlertCriteria alertCrit=(AlertCriteria)obj;
		if(criteria!=null?!criteria.equals(alertCrit.getCriteria()):alertCrit.getCriteria()!=null)
			return false;
		return true;
	}

	/*
	 * satisfy the hashcode/equals contract 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return (criteria!=null)?criteria.hashCode():0;
	}

	/**
	 * Each piece is preceded by a space, so the result starts with one, and a placeholder prints
	 * its current value.
	 */
	public String toString() {
		StringBuffer sb=new StringBuffer();
		if(tokenizedName!=null){
			Iterator itr=tokenizedName.iterator();
			while(itr.hasNext()){
				sb.append(" ");
				sb.append(itr.next());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Splits the criteria name into text parts and &lt;...&gt; input placeholders.
	 * @param criteria
	 */
	private void parseCriteria(String criteria) {
		// Trace for "Runs over <0,1,5,1,60> min": "Runs over " is added, then a CriteriaInput with
		// type 0, unit 1, default 5, min 1 and max 60, then i moves past '>' and " min" is added
		// on the next pass.
		tokenizedName=new ArrayList();
	
		int i=0;
		// The loop ends only through the break when no further '<' is found, and a name ending in
		// '>' adds a trailing empty string.
		while(i>=0){
			int j=criteria.indexOf('<',i);
			if(j<0){
				tokenizedName.add(criteria.substring(i));
				break;
			}
			if(j!=i){
				tokenizedName.add(criteria.substring(i,j));
			}
			int k=j;
			i=criteria.indexOf('>',k);
			String val=criteria.substring(k+1,i);
			StringTokenizer st=new StringTokenizer(val,",");
			int count=0;
			// The five numbers map in order to type, unit, default, min and max; any not given
			// stay 0, and at most five fit.
			int[] arr=new int[5];
			while(st.hasMoreTokens()){
				String s=st.nextToken().trim();
				arr[count++]=Integer.parseInt(s);
			}
			CriteriaInput criteriaInput=new CriteriaInput(arr[0],arr[1],arr[2],arr[3],arr[4]);				
			tokenizedName.add(criteriaInput);
			i++;
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean b) {
		selected=b;
	}

	/**
	 * row counts placeholders only, from zero, skipping text pieces; for "a <..> b <..>" row 1 is
	 * the second placeholder, and a row past the last one changes nothing.
	 */
	public void setValueAt(long row, long value) {
		int count=0;
		Iterator itr=getParsedName().iterator();
		while(itr.hasNext()){
			Object obj=itr.next();
			if(obj instanceof CriteriaInput){
				CriteriaInput criteriaInput=(CriteriaInput)obj;
				if(row==count) {
					criteriaInput.setValue((int)value);
					return;
				}
				else
					count++;
			}
		}
		
	}

	/**
	 * A criterion counts as composite as soon as any placeholder has a type other than 0.
	 */
	public boolean isCompositeCriteria() {
		boolean isComposite=false;
		if(tokenizedName!=null){
			Iterator itr=tokenizedName.iterator();
			while(itr.hasNext()){
				Object obj=itr.next();
				if(obj instanceof CriteriaInput){
					CriteriaInput criteriaInput=(CriteriaInput)obj;
					if(criteriaInput.getType()!=0)
						return true;
				}
			}
		}
		return isComposite;
	}

	/**
	 * One placeholder parsed from a "<type,unit,default,min,max>" group; value starts at 0 until
	 * setValue is called.
	 */
	public static class CriteriaInput {
		private int type;
		private int value;
		private int unit;	
		
		private int defaulValue;
		private int minValue;
		private int maxValue;

		private CriteriaInput(int type,int unit) {
			super();
			this.type = type;
			this.unit = unit;
		}
		
		private CriteriaInput(int type,int unit,int defaultV,int minV,int maxV){
			super();
			this.type=type;
			this.unit=unit;
			this.defaulValue=defaultV;
			this.minValue=minV;
			this.maxValue=maxV;
		}
		
		public int getType(){
			return type;
		}
		
		public int getValue(){
			return value;
		}
		
		public void setValue(int value){
			this.value=value;
		}

		public int getUnit(){
			return unit;
		}
		
		public String toString(){
			return ""+value;
		}

		public int getDefaulValue(){
			return defaulValue;
		}

		public int getMinValue() {
			return minValue;
		}

		public int getMaxValue() {
			return maxValue;
		}

	}

	/**
	 * @return the alertValue
	 */
	public String getAlertValue() {
		return alertValue;
	}

	/**
	 * @param alertValue the alertValue to set
	 */
	public void setAlertValue(String alertValue) {
		this.alertValue = alertValue;
	}

	/**
	 * @return the reportId
	 */
	public int getReportId() {
		return reportId;
	}

	/**
	 * @param reportId the reportId to set
	 */
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	/**
	 * @return the taskId
	 */
	public int getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
}
