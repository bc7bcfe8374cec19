package telnerex.tools.generator;

import java.util.List;

/**
 * Helpers for the generator templates.
 */
public class GenUtil {

	/**
	 * @return the annotations, one a line, or "" for none
	 */
	public static String getAnnotation(List<AnnotationDefValues> annotations) {
		StringBuilder sb = new StringBuilder();
		for (AnnotationDefValues ann : annotations) {
			if (sb.length() > 0)
				sb.append("\n");
			sb.append(ann.getAnnotation());
		}
		return sb.toString();
	}
}
