/*
 * Holds one use of an annotation, made of the annotation's class definition and the field/value
 * pairs given for it, and renders that use back as source text.
 */
package telnerex.tools.generator;

import java.util.ArrayList;
import java.util.List;

public class AnnotationDefValues {
	ClassDef annotationDef;
	List<AnnotationValue> annotationFieldValues = new ArrayList<AnnotationValue>();
	String annotation ;

	public AnnotationDefValues(ClassDef annotationDef) {
		this.annotationDef = annotationDef;
	}
	public ClassDef getAnnotationDef() {
		return annotationDef;
	}
	public List<AnnotationValue> getAnnotationFieldValues() {
		return annotationFieldValues;
	}
	
	public String getAnnotation(){
		// Builds "@Name" alone when there are no values, otherwise "@Name(f1=v1,f2=v2)". When a
		// field reports an enum type, its value gets the field's type and a dot in front, so field
		// kind of type Mode with value FAST gives kind=Mode.FAST.
		StringBuilder sb = new StringBuilder();
		sb.append("@").append(annotationDef.getName());
		int i = 0;
		if(annotationFieldValues.size() > 0){
			sb.append("(");
			for(AnnotationValue av : annotationFieldValues){
				if (i > 0)
					sb.append(",");
				sb.append(av.getField().getName()).append("=");
				String value = av.getValue() == null ? "" : av.getValue();
				sb.append(av.getField().isEnumType()?av.getField().getType()+"." + value:value);
				i++;
			}
			sb.append(")");
		}
		// A null value is written as empty text.
		return sb.toString();
	}
	
	public static class AnnotationValue{

		private FieldDef fd;
		private String value;
		
		public AnnotationValue(FieldDef fd , String value){
			this.fd = fd;
			this.value = value;
		}

		/**
		 * @return the fd
		 */
		public FieldDef getField() {
			return fd;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
		
		public String getUnquotedValue(){
			// Strips one pair of surrounding double quotes, so "\"abc\"" becomes abc; a value
			// quoted on one side only comes back unchanged.
			if (value.charAt(0) =='"' && value.charAt(value.length()-1) =='"')
				return value.substring(1,value.length()-1);
			else
				return value;
		}
	}

	public void setAnnotation(String annotation ){
		this.annotation = annotation;
	}
}
