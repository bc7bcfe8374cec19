/*
 * Lazily creates one shared context and evaluates OGNL expressions against a map whose "gb" entry
 * holds LayoutConstraints' fields keyed by field name. An expression such as "#gb.left" therefore
 * yields that constraint object. getConstraints lists every such expression string.
 */
package telnerex.cte.tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

/**
 * this class contains the values that can be accessed from
 * OGNL expressions evaluated through getValue
 */
public class UIContext {
  static UIContext instance = null;

  private UIContext() {}


  public static UIContext getInstance() {
    if (instance == null)
      instance = new UIContext();
    return instance;
  }

  /**
   * Builds a fresh map on every call, so each evaluation re-reads the constraint fields.
   */
  public Map<String, Object> getMap() {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("gb", createNamedGridBagConstants());
    return map;
  }

  public static HashMap<String, Object> createNamedGridBagConstants() {
    HashMap<String, Object> ns = new HashMap<String, Object>();
    for (Field f : LayoutConstraints.class.getDeclaredFields())
      try {
        // The fields are static, so the object argument to Field.get is ignored; a field that
        // cannot be read is printed and left out.
        ns.put(f.getName(), f.get(LayoutConstraints.class));
      } catch (Exception e) {
        e.printStackTrace();
      }
    return ns;
  }

  public Object getValue(String expr) {
    try {
      // The map is passed as the OGNL context and this object as the root. Any OgnlException is
      // printed and null returned.
      return Ognl.getValue(expr, getMap(), this);
    } catch (OgnlException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static Collection getConstraints() {
    ArrayList<String> l = new ArrayList<String>();
    for (String entry : createNamedGridBagConstants().keySet()) {
      l.add("#gb." + entry);
    }
    return l;
  }
}
