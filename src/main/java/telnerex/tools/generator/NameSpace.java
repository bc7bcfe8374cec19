package telnerex.tools.generator;

import java.util.ArrayList;
import java.util.List;

/**
 * A namespace of message classes with a numeric id (the top 8 bits of each class id) and the
 * namespaces it includes, whose classes it may refer to.
 */
public class NameSpace {

	/** Target language being generated, shared by all namespaces */
	public static Generator.Type type;

	private String name;
	private int id;
	private List<ClassDef> classes = new ArrayList<ClassDef>();
	private List<NameSpace> includes = new ArrayList<NameSpace>();

	public NameSpace(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public List<ClassDef> getClasses() {
		return classes;
	}

	public List<NameSpace> getIncludes() {
		return includes;
	}

	/**
	 * @return the class of this namespace with the given name, or null
	 */
	public ClassDef findClassDef(String name) {
		for (ClassDef cd : classes) {
			if (cd.getName().equals(name))
				return cd;
		}
		return null;
	}
}
