/*
 * Describes one type in the generator's model. Built-in types are shared static instances, while
 * other classes are created on demand per namespace and carry their fields, annotations and base
 * classes. create resolves a type name against the built-ins first, then the given namespace, then
 * its includes, and otherwise registers a new definition in that namespace. Static maps translate
 * built-ins into Java, C# and C-style names, and getSimpleName picks among them from the generator
 * type held in NameSpace.type. Identity rests on the name alone, so equals, hashCode and every map
 * lookup treat two definitions with the same name as one.
 */
package telnerex.tools.generator;

import freemarker.template.TemplateModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ClassDef implements TemplateModel {

  //XML primitives
  public static ClassDef LIST   = new ClassDef("list", "ArrayList", false, null);
  /**
   * Containers come from the four-argument constructor, which marks them non-primitive and
   * declared and keeps the concrete class used by getNonPrimitiveTypeName.
   */
  public static ClassDef VECTOR = new ClassDef("vector", "Vector", false, null);
  /**
   * Built-ins made through the two-string constructor keep primitive true and declared false, and
   * have no primitiveType.
   */
  public static ClassDef STRING = new ClassDef("string", (String)null);
  
  /**WSTRING is defined depending up on platform (i.e. windows or unix) */
  public static ClassDef WSTIRNG;
  /**
   * The three-string constructor records the target primitive keyword (here "int") as
   * primitiveType and marks the type declared.
   */
  public static ClassDef INT  = new ClassDef("int", "Integer", "int");
  public static ClassDef BOOLEAN = new ClassDef("boolean", "Boolean", "boolean");
  public static ClassDef LONG  = new ClassDef("long", "Long", "long");
  public static ClassDef ENUM = new ClassDef("", (String)null);
  public static ClassDef UINT = new ClassDef("uint", "Integer", "int");
  public static ClassDef ULONG = new ClassDef("ulong", "Long", "long");
  public static ClassDef BSTRING = new ClassDef("bstring", (String)null);
  public static ClassDef LONGLONG = new ClassDef("longlong", "Long", "long");
  public static ClassDef DOUBLE = new ClassDef("double", "Double", "double");
  public static ClassDef FLOAT = new ClassDef("float", "Float", "float");
  public static ClassDef CDATA = new ClassDef("cdata", (String)null);
  public static ClassDef XML   = new ClassDef("xml", (String)null);
  public static ClassDef MAP  = new ClassDef("map", "TreeMap", false, null);
  public static ClassDef TIME32  = new ClassDef("cv_time32_t", "Integer", "int");
  public static ClassDef TIME64  = new ClassDef("cv_time64_t", "Long", "long");


  /**
   * Shared by every instance through isGenerateForWin; it starts true, and both the static block
   * below and setOSType may change it.
   */
  private static boolean isWindows = true;

  // Non-Windows platforms map wstring to plain string
  static {
    // This block must stay above the map initializers: static initializers run in source order, so
    // otherwise the maps would store WSTIRNG as a null key. When os.name is missing, the Windows
    // defaults stay.
    WSTIRNG = new ClassDef("wstring", (String)null);
    String osName = System.getProperty("os.name");
    if (osName != null && !osName.startsWith("Win")) {
      // Because equality is by name, on non-Windows hosts WSTIRNG equals STRING, so both are one
      // map key and the name "wstring" no longer resolves to a built-in.
      WSTIRNG = new ClassDef("string", (String)null);
      isWindows = false;
    }
  }

  /**
   * Besides the Java names, the key set of this map is the list of built-ins that create checks
   * before any namespace lookup.
   */
  public static HashMap<ClassDef, String> javaMap = new HashMap<ClassDef, String>(){
        {
            put(INT, "Integer");
            put(BOOLEAN, "Boolean");
            put(LIST, "List");
            put(VECTOR, "Vector");
            put(STRING, "String");
            put(WSTIRNG, "String");
            put(UINT, "Integer");
            put(LONG, "Long");
            put(ULONG, "Long");
            put(LONGLONG, "Long");
            put(BSTRING, "byte[]");
            put(DOUBLE, "Double");
            put(FLOAT, "Float");
            put(CDATA, "String");
            put(XML, "String");
            put(MAP, "TreeMap");
            put(TIME32, "Integer");
            put(TIME64, "Long");
        }
    };

    /**
     * Also read by getMandatoryXpaths to tell built-in field types from user classes.
     */
    public static HashMap<ClassDef, String> csMap = new HashMap<ClassDef, String>(){
        {
            put(INT, "int");
            put(BOOLEAN, "bool");
            put(LIST, "List");
            put(VECTOR, "Vector");
            put(STRING, "String");
            put(WSTIRNG, "String");
            put(UINT, "uint");
            put(LONG, "long");
            put(ULONG, "ulong");
            put(LONGLONG, "long");
            put(BSTRING, "byte[]");
            put(DOUBLE, "double");
            put(FLOAT, "float");
            put(CDATA, "String");
            put(XML, "String");
            put(MAP, "Dictionary");
            put(TIME32, "int");
            put(TIME64, "long");
        }
    };

  /**
   * getSimpleName only tests membership here; the C-style name it returns is derived from the
   * type's own name.
   */
  public static HashMap<ClassDef, String> cMap = new HashMap<ClassDef, String>(){
      {
          put(INT, "int");
          put(BOOLEAN, "boolean");
          put(LIST, "List");
          put(VECTOR, "Vector");
          put(STRING, "String");
          put(WSTIRNG, "String");
          put(UINT, "uint");
          put(LONG, "long");
          put(ULONG, "ulong");
          put(LONGLONG, "long");
          put(BSTRING, "byte[]");
          put(DOUBLE, "double");
          put(FLOAT, "float");
          put(CDATA, "String");
          put(XML, "String");
          put(MAP, "map");
          put(TIME32, "int");
          put(TIME64, "long");
      }
  };
  /**
   * The primitive flag is set after delegation because the delegated constructor leaves the field
   * default of true.
   */
  private ClassDef(String name, String instantiationName, boolean primitive, NameSpace nameSp) {
    this(name, instantiationName, nameSp);
    this.primitive = primitive;
    this.declared = true;
  }

  /**
   * Get the contents of function.
   * @return the contents of function.
   */
  public String getFunctionContent() {
      return functionContent;
  }

  /**
  *  Sets the contents of function.
  * @param functionContent the contents of function.
  */
  public void setFunctionContent(String functionContent) {
      this.functionContent = functionContent;
  }

    /**
     * Root of the constructor chain; the namespace is null for every built-in.
     */
    private ClassDef(String name, String instantiationName, NameSpace ns) {
		super();
		this.name = name;
		this.instantiationName = instantiationName;
                this.rootNameSp = ns;
	}


  public String getConstantName() {
    // The first letter is lowered so no leading underscore appears: "JobInfoRecord" becomes
    // "jobInfoRecord", then "job_Info_Record", then "JOB_INFO_RECORD".
    String constantName = name.substring(0, 1).toLowerCase() + name.substring(1);
    constantName = constantName.replaceAll("([A-Z])", "_$1").toUpperCase();
    return constantName.trim();
  }
	public String getTagName() {
            // Needs a namespace, so it applies only to classes created through create; the
            // built-ins have rootNameSp null.
            return this.rootNameSp.getName();
	}

    public String getClassId(){
        // The namespace id fills the top byte and the class id the low 24 bits: namespace 3 with
        // class id 16 gives (3<<24)|16 = 50331664.
        return Integer.toString((this.rootNameSp.getId() << 24) | Integer.parseInt( this.getId()));
    }

	public int getTagId() {
            return this.rootNameSp.getId();
        }

        /**
         * Used by create for types not found anywhere; namespace classes get their primitive flag
         * from the caller.
         */
        public ClassDef(String name, boolean isPrimitive, NameSpace ns){
          this.name = name;
          this.primitive = isPrimitive;
          this.rootNameSp = ns;
        }
        
        private ClassDef(String name, String instantiationName, String prType){
          this(name, instantiationName, (NameSpace)null);
          this.primitiveType = prType;
          this.declared = true;
        }
        
        private ClassDef(String name, String instantiationName){
          this(name, instantiationName, (NameSpace)null);
        }

	/**
	 * Serves as the identity key for equals, hashCode and all static map lookups.
	 */
	String name;
	/**
	 * Own fields only; inherited ones are merged by getAllFields.
	 */
	private List<FieldDef> fields = new ArrayList<FieldDef>();
	private List<AnnotationDefValues> annotations = new ArrayList<AnnotationDefValues>();

	private List<ClassDef> inheritedClasses = new ArrayList<ClassDef>();
	/**
	 * Filled by both addBaseClass and setBaseClass, in call order.
	 */
	private List<ClassDef> listOfBaseClasses = new ArrayList<ClassDef>();

	/**
	 * Stays true unless a constructor clears it, so built-ins made by the string constructors
	 * count as primitive.
	 */
	boolean primitive = true;
  boolean topLevel = true;
	/**
	 * Raw text from the model, either decimal or hex with a 0x/0X prefix; getId normalizes it.
	 */
	private String id;
	String comment;
	String instantiationName;
	boolean enumType =  false;
	private NameSpace rootNameSp;
	private String primitiveType;
	  //whether this class has been declared in the xml.
	private boolean declared;
	//content of function
	private String functionContent;
	/**
	 * Accumulator reset at the start of each getfieldXPaths call and appended to by
	 * getMandatoryXpaths.
	 */
	private String fieldXPaths = "";


	public String getName() {
		return name;
	}
  public void setName(String name) {
    this.name = name;
  }

	/**
	 * @return the id as a decimal string, derived from the name when no id is set
	 */
	public String getId() {
		String base16 = "0x";
		// "0x1F" yields "31" and "42" yields "42". Without an id, the name's hash is masked to its
		// low 24 bits, giving a value from 0 to 16777215 that fits beside the namespace byte in
		// getClassId.
		if(id != null){
			if(id.startsWith(base16) || id.startsWith(base16.toUpperCase()))
			   return String.valueOf(Integer.parseInt(id.substring(base16.length()), 16));
			else
				return String.valueOf(Integer.parseInt(id));

		}else
		   return new Integer(this.name.hashCode() & 0x00FFFFFF).toString();

	}

	public void setId(String id) {
		this.id = id;
	}

    public String getSimpleName() {
      // Java and C# return the mapped name for built-ins and the plain name otherwise. For other
      // targets, built-ins keep their name except list becomes vector and boolean becomes bool,
      // enums become int, and user classes get the namespace prefix, e.g. namespace job and class
      // Info give job_Info.
      if ( Generator.Type.java == NameSpace.type) {
        String s = null;
        if ((s = ClassDef.javaMap.get(this)) != null)
          return s;
      } else if ((Generator.Type.cs != NameSpace.type)) {
          if (ClassDef.cMap.get(this) != null){
              if (this.name.equals("list"))
                  return "vector";
              else if (this.name.equals("boolean"))
                  return "bool";
              else
                  return this.name;
          }
          else {
            if (enumType)
              return "int";
	          return rootNameSp.getName() + '_' + name;

          }
      } else {
          String s = null;
        if ((s = ClassDef.csMap.get(this)) != null)
          return s;
      }
      return name;
    }

    public boolean isEnumType() {
		return enumType;
	}

	public boolean equals(Object obj) {
		// Two classes with the same name in different namespaces compare equal.
		return this.name.equals(((ClassDef)obj).name);
	}

	public int hashCode() {
		return this.name.hashCode();
	}
	public static ClassDef create(String type, NameSpace nameSp){
		return create(type, nameSp, false);
	}

	public static ClassDef create(String type, NameSpace nameSp, boolean declared){
		// A null type name gives null rather than a definition.
		if (type == null)
			return null;
		for (ClassDef tc : javaMap.keySet()) {
			if (tc.name.equals(type))
				return tc;
		}
		// When a declaration is found for an existing entry (even a placeholder from an earlier
		// reference), that entry is marked declared instead of being duplicated.
		ClassDef cd = nameSp.findClassDef(type);
		if (cd != null){
      if(declared){
        cd.declared = true;
      }
      return cd;
    }

		//Search type in included namespaces
		if(!declared){
  		for (NameSpace includedNS : nameSp.getIncludes()) {
  			ClassDef tmp;
  			if((tmp = includedNS.findClassDef(type)) != null)
  			return tmp;
      }
		}

		// Unresolved names become non-primitive placeholders appended to the namespace's classes,
		// with declared recording whether a declaration made them.
		ClassDef tmp = new ClassDef(type, false, nameSp);
		tmp.declared = declared;
		nameSp.getClasses().add(tmp);
		return tmp;
	}

	public String toString() {
		return name;
	}

	public String getNonPrimitiveTypeName(){
		// Containers and boxed built-ins give their concrete class, e.g. LIST gives ArrayList and
		// INT gives Integer; other types fall back to getSimpleName.
		if(instantiationName != null)
		  return instantiationName;
		return getSimpleName();
	}


	public String getAnnotation() {
		return GenUtil.getAnnotation(annotations);
	}

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getFieldCounts(){
		return this.fields.size();
	}

	public List<FieldDef> getFields() {
		return fields;
    }

    public List<ClassDef> getBaseClass() {
        return this.inheritedClasses;
    }

    public List<ClassDef> getInheritedClasses() {
        return this.inheritedClasses;
    }

    public List<ClassDef> getListOfBaseClasses(){
      return this.listOfBaseClasses;
    }

	
	public List<AnnotationDefValues> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(List<AnnotationDefValues> ann) {
		 this.annotations = ann;
	}

    public Collection<FieldDef> getFieldDefs() {
        // Only multiple inheritance flattens base fields into the list; with a single base the own
        // fields are returned and the chain is counted by getBaseClassFieldsCount.
        if (this.listOfBaseClasses.size() > 1 )
            return getAllFields();
        else
            return getFields();
    }

    public Integer getBaseClassFieldsCount(){
        int cumulativeFieldCount = 0;
        ClassDef baseClass = this;
        // Walk up the single-inheritance chain summing the fields of each base class
        while ( baseClass.isSingleInheritance() ) {
            // For C extending B extending A, with 2 fields in B and 3 in A, the sum is 5; the walk
            // stops at the first class without exactly one base.
            baseClass = baseClass.listOfBaseClasses.get(0); //immediate base class
            cumulativeFieldCount += baseClass.getFieldDefs().size();
        }
        return cumulativeFieldCount;
    }


	public Collection<FieldDef> getAllFields() {
		// Bases are merged first in list order, then own fields, so a later entry with a name
		// already present replaces it and own fields win. The result is a HashMap view, so field
		// order is not kept.
		Map<String /* name */, FieldDef> map = new HashMap<String /* name */, FieldDef>();
		for (ClassDef baseClass : this.listOfBaseClasses) {
			addUniqueFields(map, baseClass.getAllFields(), true);
        }
		addUniqueFields(map, this.fields, false);
		return map.values();
    }

    public void addBaseClass(ClassDef base) {
        // Appends; one call per base class.
        this.listOfBaseClasses.add(base);
    }

    public boolean isSingleInheritance (){
        if (this.listOfBaseClasses.size() == 1)
            return true;
        return false;
    }

    public boolean isMultiInheritance (){
        if (this.listOfBaseClasses.size() > 1)
            return true;
        return false;
    }

    public void setBaseClass(ClassDef base) {
        // Appends like addBaseClass; it does not replace a base already present.
        this.listOfBaseClasses.add(base);
    }

   public String getfieldXPaths(){
    
    fieldXPaths = "";
    List<FieldDef> mandatoryFields = getRequiredFields(this);
    if(!mandatoryFields.isEmpty()){
      getMandatoryXpaths(this, mandatoryFields, "");
    }
    // Output looks like "/ns_Job/@id","/ns_Job/child/@name"; the first comma comes from the
    // leading separator of the first entry and is removed here. With no required fields the result
    // is empty.
    return fieldXPaths.replaceFirst(Pattern.quote(","), "").trim();
   }
  /**
  *  Gives list of mandatory fields for the given class.
  * @param classDef object of ClassDef
  */
    private List<FieldDef> getRequiredFields(ClassDef classDef){
     
      // A name test of Required, ignoring case, over own and inherited fields; a field carrying
      // two such annotations is listed twice.
      List<FieldDef> mandatoryFields = new ArrayList<FieldDef>();
      for(FieldDef fd : classDef.getAllFields()){
        for(AnnotationDefValues ann : fd.getAnnotations()){
          if(ann.getAnnotationDef().getName().equalsIgnoreCase("Required")){
            mandatoryFields.add(fd);
          }
        }
      }
     return mandatoryFields;
  }

/**
* Traverse XML tree recursivly (pre-order) to find xPath of mandatory fields.
* @param classDef Consider object of classdef as root node.
* @param mandatoryFields required fields of classDef
* @param baseXpath xPath of classDef, empty for the root
*/
private void getMandatoryXpaths(ClassDef classDef, List<FieldDef> mandatoryFields, String baseXpath){

  // The root call passes the literal "", so only then does the path start from the tag and class
  // name, e.g. /ns_Job.
  if(baseXpath=="")
    baseXpath = "/" + classDef.getTagName() + "_" + classDef.getName();

   for(FieldDef fd : mandatoryFields){
    if(fd.isPrimitive() || fd.getClassDef().isEnumType()){

        // Primitive and enum fields are XML attributes, written as /ns_Job/@id.
        fieldXPaths += ",\"" + (baseXpath + "/@" + fd.getName()) + "\"";
    
    } else if(csMap.containsKey(fd.getTypeDef())){
        // For built-in types, a template of primitives or enums is required as the element itself.
        // A template of user classes is descended into through its first item when that class has
        // required fields, and is otherwise required as the element. A non-template field of a
        // built-in type adds no path.
        if(fd.isTemplate() && (fd.isTemplatePrimitive() ||fd.isTemplateEnumType())){
            fieldXPaths += ",\"" + (baseXpath + "/" + fd.getName()) + "\"";
        }else if(fd.isTemplate() && (!csMap.containsKey(fd.getTemplateTypeDef()))){
          
          List<FieldDef> subFields = getRequiredFields(fd.getTemplateTypeDef());

          if(!subFields.isEmpty()){
            getMandatoryXpaths(fd.getTemplateTypeDef(), subFields, (baseXpath + "/" + fd.getName() + "[1]"));
          } else { 
            fieldXPaths += ",\"" + (baseXpath + "/" + fd.getName()) + "\"";
          }

        }

    } else {
      // Means non primitive member which is not list.
      
      List<FieldDef> subFields = getRequiredFields(fd.getTypeDef());

      // A nested user class with its own required fields is descended into; without any, the child
      // element itself is the required path.
      if(!subFields.isEmpty()){
       getMandatoryXpaths(fd.getTypeDef(), subFields, (baseXpath + "/" + fd.getName()));
      } else {
       fieldXPaths += ",\"" + (baseXpath + "/" + fd.getName()) + "\"";
      }

    }
    
   }
   

}


/**
 * Returns true if this class, its fields, its base classes or
 * their fields carry any annotation.
 */
public boolean isGenFillAnnotation() {
  if (this.annotations.size() > 0)
    return true;

  for (FieldDef fd : this.fields) {
    if (fd.getAnnotations().size() > 0)
      return true;
  }

  // Only direct bases are checked, not the bases of those bases.
  for (ClassDef baseClass : this.listOfBaseClasses) {

    if (baseClass.annotations.size() > 0)
      return true;
    for (FieldDef fd : baseClass.fields) {
      if (fd.getAnnotations().size() > 0)
        return true;
    }
  }
  return false;
}



  public boolean isContainsList() {
    for (FieldDef fd : this.fields) {
      if (fd.isList())
        return true;
    }

    // As in isGenFillAnnotation, only direct bases are searched.
    for (ClassDef baseClass : this.listOfBaseClasses) {
      for (FieldDef fd : baseClass.fields) {
        if (fd.isList())
          return true;
      }
    }
    return false;
  }

    private void addUniqueFields(Map<String /* name */, FieldDef> tempFields,
            Collection<FieldDef> newfields, boolean isInherited) {
        for (FieldDef fd : newfields) {
            // The flag is written on the FieldDef object itself, so a later getAllFields on a base
            // class sets it back to false for the same objects.
            fd.inheritedField = isInherited;
            if (tempFields.containsKey(fd.name)) {
                tempFields.remove(fd.name);
            }
            tempFields.put(fd.name, fd);
        }
    }

    public boolean isHasNonPrimitiveRefs() {
        for (FieldDef fieldDef : fields) {
            // Only own fields are checked.
            if (fieldDef.isRef() && (!fieldDef.isPrimitive())) {
                return true;
            }
        }
        return false;
    }
    public boolean isHasOnlyPrimitives(){
      // An empty field list counts as all-primitive and gives true.
      for (FieldDef fieldDef : fields) {
        if (!fieldDef.isPrimitive())
            return false;
      }
      return true;

    }

    public boolean isAnyFieldHasDefaultValue(){
      for (FieldDef fieldDef : fields) {
        if (fieldDef.isDefaultValueExist())
            return true;
      }
      return false;
    }

	/**
	 * Searches own fields only and returns null when none match; inherited fields are not found
	 * here.
	 */
	public FieldDef findField(String fieldName){
		for(FieldDef field : this.getFields()){
			if(field.getName().equals(fieldName)) return field;
		}
		return null;
	}

	public  void setFields(List<FieldDef> fields) {
		this.fields = fields;
	}
    /**
     * Adds FieldDef in class. During parsing if same name field is found then
     * field gets overridden. Also checks if field is excluded from java or gui, then not adding it
     * @param fd field def
     */
	public  void addField(FieldDef fd) {
		// Any type used as a field type stops being top-level, and so does its template type.
		fd.type.topLevel = false;
		if(fd.templateType != null) fd.templateType.topLevel = false;
    // A field with the same name is removed before the exclusion check, so even a redefinition
    // that is then excluded deletes the earlier field.
    for(Iterator<FieldDef> i = fields.iterator(); i.hasNext();){
      FieldDef existingFd = i.next();
      if(existingFd.name.equals(fd.name)){
        i.remove();
      }
    }
    // Ignore fields if excluding from java or gui while processing
    for (AnnotationDefValues ann : fd.getAnnotations()) {
      if(ann.getAnnotationDef().name.equalsIgnoreCase("Generate")){
        for (AnnotationDefValues.AnnotationValue av : ann.getAnnotationFieldValues()) {
          if (av.getField().name.equalsIgnoreCase("source")) {
            // Source GUI drops the field for CPP and cs output, and GUISERVER drops it for java
            // output; matching ignores case.
            if(av.getValue().equalsIgnoreCase("GUI")){
              if (Generator.Type.CPP == NameSpace.type || Generator.Type.cs == NameSpace.type)
                return;
            }
            else if(av.getValue().equalsIgnoreCase("GUISERVER") && Generator.Type.java == NameSpace.type){
                return ;
            }
          }
        }
      }
    }
		this.fields.add(fd);

	}


	public AnnotationDefValues.AnnotationValue getCommentAnnot() {
		AnnotationDefValues.AnnotationValue comment = null;
		// Scans all Text annotations and returns the first comment value found, or null.
		for (AnnotationDefValues ann : annotations) {
					if(ann.getAnnotationDef().name.equalsIgnoreCase("Text")){
						for (AnnotationDefValues.AnnotationValue av : ann.getAnnotationFieldValues()) {
							if(av.getField().name.equalsIgnoreCase("comment")){
								comment = av;
								return comment;
							}
						}
					}
		}
		return comment;
	}
	
	public boolean canExternalise() {
		for (AnnotationDefValues ann : annotations) {
			if(ann.getAnnotationDef().name.equalsIgnoreCase("Externalise")){
				return true;
			}
		}
		
		return false;
	}
	
	public boolean canExternaliseAll() {
		for (AnnotationDefValues ann : annotations) {
			if(ann.getAnnotationDef().name.equalsIgnoreCase("Externalise")){
				for (AnnotationDefValues.AnnotationValue av : ann.getAnnotationFieldValues()) {
					if(av.getField().name.equalsIgnoreCase("expandAll")){
						// The quotes are stripped before parsing, so "\"true\"" gives true, and
						// any text other than true, in any case, gives false.
						return new Boolean(av.getUnquotedValue());
					}
				}
			}
		}
		
		return false;
	}


	public  String getTextAnnotDisplayableText() {
		// Only the first Text annotation is consulted
		for (AnnotationDefValues ann : annotations) {
					if(ann.getAnnotationDef().name.equalsIgnoreCase("Text")){
						for (AnnotationDefValues.AnnotationValue av : ann.getAnnotationFieldValues()) {
							if(av.getField().name.equalsIgnoreCase("text")){
								 // Surrounding quotes are stripped from the returned text.
								 return  av.getUnquotedValue();
							}
						}
						break;
					}
		}
	   return null;
	}

	public String getSingleBaseName(){
		String baseName = "";
		//if single or no base class 
		Iterator it = this.listOfBaseClasses.iterator();
		// With several bases only the first is named; with none the result is empty.
		if(it.hasNext()) return ((ClassDef)it.next()).name;
		return baseName;
	}

    public static void setOSType(String osType) {
	    // Only "unix", ignoring case, means non-Windows; any other value means Windows. The flag
	    // changes for all instances, but WSTIRNG keeps the name chosen at class load.
	    if ( osType.equalsIgnoreCase("unix")){
		    isWindows = false;
	    }else
		    isWindows = true;
    }
    
    public boolean isGenerateForWin(){
	    return isWindows;
    }
    public String getPrimitiveType() {
		// The primitive keyword given to the three-string constructor, such as int or long; null
		// for strings, containers and namespace classes.
		return primitiveType;
	}

	public boolean isDeclared() {
		return declared;
	}
	
	// Whether the class carries a GenerateInCPP annotation
    public boolean isGenerateInCPP(){     
        for (AnnotationDefValues ann : annotations) {
			if(ann.getAnnotationDef().getName().equalsIgnoreCase("GenerateInCPP")){
				return true;
			}
		}
		return false;
    }
    public boolean isProcessingInstruction() {
        // True when any class annotation is named ProcessingInstruction, ignoring case.
        for (AnnotationDefValues ann : annotations) {
			if(ann.getAnnotationDef().getName().equalsIgnoreCase("ProcessingInstruction")){
				return true;
			}
		}
		return false;
    }
}
