/*
 * Converts between a table-relation graph and an XML archive configuration. For writing, callers
 * build a DOM with addVertex, addColumn and addFKConstraints, nesting dependentTables elements
 * under drivingTables elements below one App_ArConfig root, and write serialises it to a file. For
 * reading, the input constructor parses the XML and setDriverDetails collects driving-table names,
 * queries and deleteRows flags. importfromXML then walks the tree, copies root options into the
 * Config and Controller, builds ExtendedTable and TableRelation objects into tblList and fkList,
 * and hands both to GraphProcessor.constructGraph. The single Document and these accumulating
 * collections are shared by all methods, so each instance serves one document.
 */
package graphtraversal;

import archive.Config;
import archive.Controller;

import databasemodel.Column;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import utilities.SystemOut;

public class XMLHandler {
    
    /**
     * Flags are written as "1" or "0"; when reading, isTrue also accepts "true" in any letter
     * case, so either form works in input files.
     */
    public static final String NUMERICAL_TRUE = "1";
    public static final String NUMERICAL_FALSE = "0";
    public static final String BOOLEAN_TRUE = "true";
    public static final String BOOLEAN_FALSE = "false";
    
    /**
     * Returns true only for "1" or a case-insensitive "true". Null, "", "0", "yes" and any other
     * text count as false, so a missing XML attribute, which getAttribute reads as "", is false.
     */
    public static boolean isTrue(String s) {
        if (s == null)
            return false;
        return (s.equals(NUMERICAL_TRUE) || s.equalsIgnoreCase(BOOLEAN_TRUE));
    }

    /**
     * Plain negation of isTrue, so null and unrecognised text such as "no" or "2" both give true.
     */
    public static boolean isFalse(String s) {
        return !isTrue(s);
    }

    /**
     * Factory and builder are configured once in the constructor; the same builder makes the empty
     * output document and parses input.
     */
    DocumentBuilder docBuilder;
    DocumentBuilderFactory docFactory;
    /**
     * The one document this handler writes to or reads from; the three-argument constructor
     * replaces it with the parsed input.
     */
    Document doc;
    /**
     * App_ArConfig root element, set by the first driving addVertex call and parent of every later
     * drivingTables element.
     */
    Node baseNode;
    /**
     * Graph given at construction; when it is null, importfromXML builds one and stores it here.
     */
    DirectedSparseMultigraph <ExtendedTable,TableRelation> graph;
    /**
     * Most recently added drivingTables element.
     */
    Element drivingTable;

    /**
     * @return the graph
     */
    public DirectedSparseMultigraph <ExtendedTable,TableRelation> getGraph() {
        return graph;
    }
    
    /**
     * Tables and relations gathered while reading; they grow across calls and feed
     * GraphProcessor.constructGraph. tblList relies on ExtendedTable equality to drop repeats,
     * while fkList is checked with contains before each add.
     */
    Set<ExtendedTable> tblList = new HashSet<ExtendedTable>();
    ArrayList<TableRelation > fkList = new ArrayList<TableRelation> ();
    /**
     * Schema, table name and query of the first driving table, filled in by setDriverDetails.
     */
    String drivingTableName, drivingSchemaName, driverQuery;
    /**
     * drivingTables, drivingTablesMap, queries, queriesMap and deleteRowsSet are recreated by
     * setDriverDetails; the two lists keep document order and stay null if no input was parsed.
     */
    ArrayList<String> drivingTables;
    Map<String, Element> drivingTablesMap;
    ArrayList<String> queries;
    Map<String, String> queriesMap = new TreeMap<String,String>();
    Set<String> deleteRowsSet = new TreeSet<String>();
    private Config config;
    private Controller controller;
    public ArrayList<String> getDrivingTables() {
        // Null unless the reading constructor ran setDriverDetails.
        return drivingTables;
    }

    public ArrayList<String> getQueries() {
        return queries;
    }

    /**
     * Looks up the query by the name attribute exactly as written, such as a schema.table string;
     * returns null when no driving table has that name.
     */
    public String getQuery(String name) {
        String query = queriesMap.get(name);
        return query;
    }
    
    /**
     * True when the named driving table had a true deleteRows attribute in the parsed input.
     */
    public boolean isDeleteRows(String name) {
        return deleteRowsSet.contains(name);
    }

    /**
     * @return the number of tables with deleteRows set
     */
    public int getDeleteRowsCount() {
        return this.deleteRowsSet.size();
    }
    /**
     * 
     * @param g
     * @param controller
     * @throws Exception 
     */
    public XMLHandler(DirectedSparseMultigraph <ExtendedTable,TableRelation> g, Controller controller) throws Exception{
        // The factory is configured before newDocumentBuilder is called, because a builder takes
        // the factory's settings at the moment it is created.
        this.docFactory = DocumentBuilderFactory.newInstance();        
        // Do not resolve external entities or DTDs of parsed input
        this.docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        this.docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        this.docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        this.docFactory.setExpandEntityReferences(false);
        // Config comes from the controller, so the options that importfromXML reads from the XML
        // are written into that shared Config.
        this.controller = controller;
        this.config = controller.getConfig();
        this.docBuilder = docFactory.newDocumentBuilder();
        // Empty document for the addVertex path; the reading constructor overwrites it.
        this.doc = docBuilder.newDocument();
        this.graph = g;
    }
    
    /**
     * Reading constructor: parses the input into doc, then collects driving-table details. Pass a
     * null graph if importfromXML should build the graph from the file.
     */
    public XMLHandler(DirectedSparseMultigraph <ExtendedTable,TableRelation> g, Controller controller, InputSource input) throws Exception{
        this(g, controller);
        this.doc = docBuilder.parse(input);
        // Must run after parsing because setDriverDetails reads doc; false makes it try
        // drivingTables elements first and fall back to App_ArTable ones.
        setDriverDetails(false);
    }
    
    /**
     * Counts driving tables added by addVertex; zero means the root element still has to be
     * created.
     */
    private int numVertices = 0;
    
    public static final String ADD_PARENTS = "addParents";
    public static final String ADD_CHILDREN = "addChildren";
    public static final String ADD_PARENTS_OF_CHILDREN = "addParentsOfChildren";
    public static final String SCHEMA_VERSION_NUMBER = "schemaVersionNumber";
    public static final String APP_ARTABLE = "App_ArTable";
    public static final String APP_ARCONFIG = "App_ArConfig";
    public static final String DRIVING_TABLES = "drivingTables";
    public static final String DEPENDENT_TABLES = "dependentTables";
    
    /**
     * Encodes booleans in the numeric form that isTrue accepts on reading: true gives "1" and
     * false gives "0".
     */
    public static String booleanString(boolean b) {
        return b ? NUMERICAL_TRUE : NUMERICAL_FALSE;
    }
    /**
     * 
     * @param name
     * @param query
     * @param drivingInt
     * @param deleteRowsInt
     * @param isParentInt
     * @param parNode 
     * @param clonedNodes
     * @param arColumnsMode
     */
    public Element addVertex(String name, String query, String drivingInt, String deleteRowsInt, String isParentInt, Element parNode, List<Node> clonedNodes, boolean arColumnsMode){
        // Returns the new element, so callers can pass it back as parNode for the next level or to
        // addColumn and addFKConstraints.
        Element node;
        
        
        // Driving tables go under the root. The first driving call creates the App_ArConfig root
        // with the current Config options and schema version, so the first call must be a driving
        // one or baseNode is still unset. In arColumnsMode only names are written, leaving out the
        // root options and the driving table's query and flags.
        if(isTrue(drivingInt))
        {
            if(numVertices == 0)
            {
                Element e = doc.createElement(APP_ARCONFIG);
                baseNode = doc.appendChild(e);
                if (!arColumnsMode) {
                    e.setAttribute(ADD_PARENTS, booleanString(config.isAddParents()));
                    e.setAttribute(ADD_CHILDREN, booleanString(config.isAddChildren()));
                    e.setAttribute(ADD_PARENTS_OF_CHILDREN, booleanString(config.isAddParentsOfChildren()));
                    e.setAttribute(SCHEMA_VERSION_NUMBER, Integer.toString(controller.getSchemaVersion()));
                }
            }
            
            drivingTable = doc.createElement(DRIVING_TABLES);
            drivingTable.setAttribute("name", name);
            if (!arColumnsMode) {
                drivingTable.setAttribute("query", query);
                drivingTable.setAttribute("driving", drivingInt);
                drivingTable.setAttribute("deleteRows", deleteRowsInt);
                drivingTable.setAttribute("isParent", isParentInt);
            }
            baseNode.appendChild(drivingTable);
            ++numVertices;
            node = drivingTable;
        }
        
        else
        {
            // Dependent tables record both isParent and its inverse isChild: isParentInt "1" gives
            // isChild "0", and anything else, including "0" or "", gives "1". parentTable copies
            // the name of parNode, which must be non-null on this path.
            String isChildInt = isTrue(isParentInt) ? NUMERICAL_FALSE : NUMERICAL_TRUE;
            String parentTable = parNode.getAttribute("name");
            node = doc.createElement(DEPENDENT_TABLES);
            node.setAttribute("name", name);
            node.setAttribute("query", query);
            node.setAttribute("driving", drivingInt);
            node.setAttribute("deleteRows", deleteRowsInt);
            node.setAttribute("isParent", isParentInt);
            node.setAttribute("isChild", isChildInt);
            node.setAttribute("parentTable", parentTable);
            parNode.appendChild(node);
        }
        // Note: this causes deep, not shallow, copy of tree
        if (clonedNodes != null) {
            for (Node childNode : clonedNodes) {
                node.appendChild(doc.importNode(childNode, true));
            }
        }
        return node;
    }
    /**
     * 
     * @param node
     * @param colName
     * @param colType
     * @param colSize
     * @param key 
     */
    public void addColumn(Element node, String colName, String colType, int colSize, boolean key)
    {
        // Primary key columns are written as primaryKeyColumns with only columnName; ordinary
        // columns also carry columnType and columnSize, which nodeDFS parses back with
        // Integer.parseInt.
        String nodeStr = "columns";
        if(key)
            nodeStr= "primaryKeyColumns";
        
        Element column = doc.createElement(nodeStr);
        column.setAttribute("columnName", colName);
        if(!key)
        {
            column.setAttribute("columnType", colType);
            column.setAttribute("columnSize", Integer.toString(colSize));
        }
        node.appendChild(column);
    }
    
    /**
     * String forms of every relation written so far, so one relation appears at most once in the
     * output even when it is reached from both of its tables.
     */
    private Set<String> fkFullIdentifiers = new TreeSet<String>();
    /**
     * 
     * @param node
     * @param tabRel
     * @param isParent 
     * @return true if foreign constraint added
     */
    public boolean addFKConstraints(Element node, TableRelation tabRel, boolean isParent)
    {
        SystemOut.println("Adding relation: " +tabRel.toString() + ", isParent: " + isParent);
        // avoid duplicates
        if (fkFullIdentifiers.contains(tabRel.toString())) {
            SystemOut.println("Skipping relation as it has already been included");
            return false;
        }
        fkFullIdentifiers.add(tabRel.toString());
        Element fkNode = doc.createElement("fkConstraints");
        fkNode.setAttribute("constraintName", tabRel.getName());
        // Relations written here always carry isVirtual "0"; the reader only sees a virtual
        // foreign key when the input sets isVirtual true.
        fkNode.setAttribute("isVirtual", NUMERICAL_FALSE);
        // From the parent side the other end is the FK table; from the child side it is the PK
        // table.
        if(isParent)
        {
            fkNode.setAttribute("foreignSchema", tabRel.getFkTableSchema());
            fkNode.setAttribute("foreignTable", tabRel.getFkTableName());
        }
        else
        {
            fkNode.setAttribute("foreignSchema", tabRel.getPkTableSchema());
            fkNode.setAttribute("foreignTable", tabRel.getPkTableName());
        }
        
        for (Map.Entry<String, String> keyPair : tabRel.getRefList())
        {
            Element refList = doc.createElement("refList");
            
            // Pair orientation mirrors printFKDetails: with isParent true the key becomes
            // foreignColumnName, otherwise localColumnName. printFKDetails rebuilds (foreign,
            // local) for parents and (local, foreign) for children, so a pair (A, B) written
            // either way reads back as (A, B).
            if(isParent)
            {
                refList.setAttribute("foreignColumnName", keyPair.getKey());
                refList.setAttribute("localColumnName", keyPair.getValue());
            }
            else{
                refList.setAttribute("foreignColumnName", keyPair.getValue());
                refList.setAttribute("localColumnName", keyPair.getKey());
            }
            fkNode.appendChild(refList);
        }
        
        node.appendChild(fkNode);
        
        return true;
    }
    
    /**
     * 
     * @param fileName
     * @throws java.io.FileNotFoundException
     */
    public void write(String fileName) throws FileNotFoundException
    {
        // Serialises doc with two-space indentation set through the xml.apache.org indent-amount
        // key. An unopenable path throws FileNotFoundException before anything is written, while
        // transform errors are only logged and can leave a partial or empty file.
        DOMSource source = new DOMSource(doc);
        FileOutputStream out = new FileOutputStream(fileName);
        StreamResult result =  new StreamResult(out);
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try
        {
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(source, result);
        }
        catch (TransformerException e)
        {
            SystemOut.printStackTrace(e, true);
        }
        finally
        {
            // Closing in finally releases the file whether or not transform succeeded.
            try {
                out.close();
            } catch (IOException e) {
                SystemOut.printStackTrace(e, true);
            }
        }
    }
    /**
     * Builds the graph from the parsed document only when none was given; otherwise it returns the
     * existing graph without reading anything. It needs the reading constructor so that
     * drivingTables is set. It fills tablesMap with every gathered table keyed by getFullName and
     * calls graphProcessor.setVfk(true) when a virtual foreign key is found. A SAXException or
     * IOException is logged, and the new empty graph is returned; other exceptions propagate.
     */
    public DirectedSparseMultigraph <ExtendedTable,TableRelation> importfromXML(GraphProcessor graphProcessor, Map<String, ExtendedTable> tablesMap) throws Exception{
        
        if (null == this.graph) {    
            this.graph = new DirectedSparseMultigraph <ExtendedTable,TableRelation> ();
            try {
                doc.getDocumentElement().normalize();
    
                String[] topLevelNames = { APP_ARCONFIG, APP_ARTABLE, DRIVING_TABLES};
                Node nNode = null;
                // Scans the top-level names in order. An App_ArConfig root only supplies options
                // and the scan continues, while the first App_ArTable or drivingTables element
                // found ends it. With App_ArConfig and drivingTables present, nNode ends as the
                // first drivingTables element; with App_ArConfig alone it ends null.
                for (String name: topLevelNames) {
                    nNode = doc.getElementsByTagName(name).item(0);

                    if (nNode == null)
                        continue;
                    if (!name.equals(APP_ARCONFIG))
                        break;
                    // APP_ARCONFIG section. Read attributes of this node
                    NamedNodeMap attrs = nNode.getAttributes();
                    for (int i = 0; i < attrs.getLength(); i++) {
                        Node n = attrs.item(i);
                        String nodeName = n.getNodeName();
                        String nodeValue  = n.getNodeValue();
                        if (nodeName.equals(SCHEMA_VERSION_NUMBER)) {
                            SystemOut.println("XML schema version is: " + nodeValue);
                            // Integer.parseInt throws NumberFormatException on a non-numeric
                            // version, and this method does not catch it.
                            int schemaVersion = Integer.parseInt(nodeValue);
                            this.controller.setSchemaVersion(schemaVersion);
                        }
                        else if (nodeName.equals(ADD_PARENTS)) {
                            SystemOut.println("XML add parents: " + nodeValue);
                            boolean b = isTrue(nodeValue);
                            this.config.setAddParents(b);
                        }
                        else if (nodeName.equals(ADD_CHILDREN)) {
                            SystemOut.println("XML add children: " + nodeValue);
                            boolean b = isTrue(nodeValue);
                            this.config.setAddChildren(b);
                        }
                        else if (nodeName.equals(ADD_PARENTS_OF_CHILDREN)) {
                            SystemOut.println("XML add parents of children: " + nodeValue);
                            boolean b = isTrue(nodeValue);
                            this.config.setAddParentsOfChildren(b);
                        }
                    }
                }

                if (nNode == null) 
                    throw new Exception("Top level name not found in XML");
                
                // With several driving tables, each is looked up by name in drivingTablesMap; with
                // one, the nNode from the scan is used directly.
                if (drivingTables.size() > 1) {
                    Set<String> drivingTablesSet = new TreeSet<String>();
                    SystemOut.println("There are " + drivingTables.size() + " driving tables");
                    for (String name: drivingTables) {
                        // A TreeSet of names already seen rejects a repeated driving table name.
                        if (drivingTablesSet.contains(name)) {
                            throw new Exception("Driving table " + name + " is duplicated");
                        }
                        drivingTablesSet.add(name);
                        Element eElement = drivingTablesMap.get(name);
                        ExtendedTable tbl = this.printTblAttr(eElement);
                        if (eElement == null) {
                            throw new Exception("Cannot find driving table " + name + " in the map");
                        }
                        // In this branch every element child of a driving table must be named
                        // columns; any other element, such as dependentTables or fkConstraints,
                        // raises an exception, while text nodes pass.
                        NodeList nList = eElement.getChildNodes();
                        if (nList != null && nList.getLength() != 0) {
                            for (int i=0; i<nList.getLength(); i++) {
                                Node child = nList.item(i);
                                if (child.getNodeType() == Node.ELEMENT_NODE && !child.getNodeName().equals("columns")) {
                                    String msg = "Table " + name + " has a child with with non-columns name " + child.getNodeName();
                                    throw new Exception(msg);
                                }
                            }
                            this.nodeDFS(nList, 1, tbl);
                        }
                        // Check the Fk constraints of the driving table
                        String[] tblDetails = eElement.getAttribute("name").split("\\.");
                        String isParent = eElement.getAttribute("isParent");
                        String deleteRows = eElement.getAttribute("deleteRows");
                        if (printDetails(eElement, tblDetails[0], (tblDetails.length < 2) ? "" : tblDetails[1], isParent, deleteRows)) { // FKs
                            graphProcessor.setVfk(true);
                        }
                    }
                }
                else {

                    Element eElement = (Element) nNode;
                    ExtendedTable drivingTable = this.printTblAttr(eElement);
                    SystemOut.println("----------------------------");
                    NodeList nList = nNode.getChildNodes();
                    // In the single-table case nodeDFS walks the whole subtree below the driving
                    // element, adding columns to tables and collecting the nested dependentTables
                    // and their fkConstraints.
                    if (nodeDFS(nList, 1, drivingTable)) { // FKs
                        graphProcessor.setVfk(true);
                    }
                    // Check the Fk constraints of the driving table
                    String[] tblDetails = eElement.getAttribute("name").split("\\.");
                    String isParent = eElement.getAttribute("isParent");
                    String deleteRows = eElement.getAttribute("deleteRows");
                    if (printDetails(nNode, tblDetails[0], (tblDetails.length < 2) ? "" : tblDetails[1], isParent, deleteRows)) { // FKs
                        graphProcessor.setVfk(true);
                    }
                }
                
                // The graph is built only after all tables and relations are gathered, from a list
                // copy of tblList whose order follows the HashSet.
                this.graph = GraphProcessor.constructGraph(new ArrayList<ExtendedTable>(tblList), fkList);
                // Populate the map
                for(ExtendedTable tbl : tblList) {
                            tablesMap.put(tbl.getFullName(), tbl);
                } 
            } catch (SAXException | IOException e) {
                    SystemOut.printStackTrace(e, true);
            }
        }
        return this.graph;
    }
    
    /**
     * 
     * @param nList
     * @param level
     * @param tblFromAbove
     * @return true if vfks are found
     * @throws java.lang.Exception 
     */
    private boolean nodeDFS( NodeList nList, int level, ExtendedTable tblFromAbove) throws Exception
    {
        // Recursive walk. For each node at this level, column elements add a Column to
        // tblFromAbove, and table elements create a new ExtendedTable and record its constraints.
        // The node's children are then walked with the latest table at this level as their owner.
        // level feeds only debug output. Returns true if any constraint at or below this level is
        // virtual.
        ExtendedTable tblToBelow = null;
        boolean bret = false;
        for (int temp = 0; temp < nList.getLength(); temp++)
        {
            Node nNode2 = nList.item(temp);
            SystemOut.debugln("Node "+nNode2.toString() +" at level " + level + " named " + nNode2.getNodeName());

            boolean columnsFlag = nNode2.getNodeName().equalsIgnoreCase("columns"); 
            boolean pkColumnsFlag = nNode2.getNodeName().equalsIgnoreCase("primaryKeyColumns"); 
            String columnName = null, columnType = null;
            // -1 marks a column element without columnSize; primaryKeyColumns elements written by
            // addColumn have no type or size, so they yield Column(name, null, -1).
            int columnSize = -1;
            if(nNode2.getNodeType() == Node.ELEMENT_NODE)
            {
                Element eElement = (Element) nNode2;
                NamedNodeMap nnmap = eElement.getAttributes();
                for(int i = 0; i < nnmap.getLength(); ++i)
                {
                    Node node = nnmap.item(i);
                    SystemOut.debugln("Tbl: "+(tblFromAbove == null ? "null" : tblFromAbove.getFullName())+", Attribute: " +node.toString());
                    if (columnsFlag  || pkColumnsFlag) {
                        SystemOut.debugln(((pkColumnsFlag) ? "pkColumns" : "columns") + " attribute " + node.getNodeName());
                        if (node.getNodeName().equalsIgnoreCase("columnName")) {
                            columnName = node.getNodeValue();
                        }
                        if (node.getNodeName().equalsIgnoreCase("columnType")) {
                            columnType = node.getNodeValue();
                        }
                        if (node.getNodeName().equalsIgnoreCase("columnSize")) {
                            columnSize = Integer.parseInt(node.getNodeValue());
                        }
                    }
                }
                // Elements without columnName, such as refList or fkConstraints, add nothing; a
                // column element here needs a non-null tblFromAbove.
                if (columnName != null) {
                    Column col = new Column(columnName, columnType, columnSize);
                    if (pkColumnsFlag) {
                        SystemOut.debugln("Add PK column " + col.toString() + " to " + tblFromAbove.getFullName());
                        tblFromAbove.addKeyColumn(col);
                    }
                    if (columnsFlag) {
                        SystemOut.debugln("Add column " + col.toString() + " to " + tblFromAbove.getFullName());
                        tblFromAbove.addColumn(col);
                    }
                }
                // Tag names here are compared ignoring case, unlike the exact comparisons in
                // printTblAttr.
                if(nNode2.getNodeName().equalsIgnoreCase("drivingTables")  || nNode2.getNodeName().equalsIgnoreCase("dependentTables") ){
                    tblToBelow = printTblAttr(eElement);
                    SystemOut.debugln("ExtendedTable allocated for " + tblToBelow.getFullName());
                    String[] pk = eElement.getAttribute("name").split("\\.");
                    String isParent = eElement.getAttribute("isParent");
                    String deleteRows = eElement.getAttribute("deleteRows");
                    if (printDetails(nNode2, pk[0], (pk.length < 2) ? "" : pk[1], isParent, deleteRows)) {
                        bret = true;
                    }
                }
            }
            // Recursion runs for every node, including text nodes, whose empty child lists end it
            // at once; tblToBelow keeps the last table found among earlier siblings.
            if ( nodeDFS(nNode2.getChildNodes(), level+1, tblToBelow)) {
                bret = true;
            }
        }
        return bret;
    }
    

    /**
     * 
     * @param nNode
     * @return true if virtual foreign keys are found
     */
    private boolean printDetails(Node nNode, String pkSchema, String pkTbl, String isParent, String deleteRows)
    {
                    // Looks only at the direct element children of a table element: fkConstraints
                    // become TableRelations through printFKDetails, and column elements are
                    // logged. pkSchema and pkTbl name the table that owns the element.
                    NodeList childList = nNode.getChildNodes();
                    boolean bret = false;
                    for (int childCnt = 0; childCnt < childList.getLength(); childCnt++)
                    {
                        Node childNode = childList.item(childCnt);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            boolean cycleFlag = false;
                            if (printFKDetails(childNode, pkSchema, pkTbl, isParent, deleteRows, cycleFlag)) {
                                bret = true;
                            }
                            printColumnDetails(childNode);
                        }
                    }
        return bret;
    }
    /**
     * 
     * @param childNode 
     */
    private void printColumnDetails(Node childNode)
    {
        if(childNode.getNodeName().equalsIgnoreCase("primaryKeyColumns")){
            Element refElem = (Element)childNode;
            String columnName = refElem.getAttribute("columnName");
            SystemOut.println("PK: " + columnName);
        }

        if(childNode.getNodeName().equalsIgnoreCase("columns")){
            Element refElem = (Element)childNode;
            String columnName = refElem.getAttribute("columnName");
            String columnType = refElem.getAttribute("columnType");
            SystemOut.println(columnName + "(" + columnType + ")");
        }
    }
    
    private boolean checkIgnoredAttribute(Node node) {
        // getAttribute returns "" for a missing attribute, which isTrue treats as false, so a node
        // needs an explicit true isIgnored or isDisabled.
        if (node != null && node instanceof Element) {
            Element elem = (Element) node;
            String isIgnored = elem.getAttribute("isIgnored");
            String isDisabled = elem.getAttribute("isDisabled");
            return isTrue(isIgnored) || isTrue(isDisabled);
        }
        return false;
    }
    private boolean isIgnored(Node fkConstraintsNode) {
        // A constraint is ignored when it or its enclosing table element is marked, so marking a
        // table ignores all of its constraints.
        Node parentNode = fkConstraintsNode.getParentNode();
        return checkIgnoredAttribute(fkConstraintsNode) || checkIgnoredAttribute(parentNode);
    }
            
    /**
     * 
     * @param childNode
     * @param pkSchema
     * @param pkTbl
     * @param isParent
     * @param deleteRows
     * @param cycleFlag
     * @return true if the constraint is a virtual foreign key
     */
    private boolean printFKDetails(Node childNode, String pkSchema, String pkTbl, String isParent, String deleteRows, boolean cycleFlag )
    {
        // Builds one TableRelation from an fkConstraints element. The owning table's isParent
        // attribute decides the order of the ends: true puts the foreign table first and the
        // owning table second in the constructor; otherwise the owning table comes first. Returns
        // true only when isVirtual is true.
        boolean bret = false;
        if(childNode.getNodeName().equalsIgnoreCase("fkConstraints"))
        {
            Element childElem = (Element)childNode;
            String constraintName = childElem.getAttribute("constraintName");
            String foreignSchema = childElem.getAttribute("foreignSchema");
            String foreignTable = childElem.getAttribute("foreignTable");
            String isVirtual = childElem.getAttribute("isVirtual");
            boolean vfkFlag = isTrue(isVirtual);
            boolean isIgnored = isIgnored(childNode);
            if (vfkFlag) {
                bret = true;
            }
            SystemOut.println("[ " + constraintName + ", " + foreignSchema + ", " + foreignTable +  ", " + isVirtual + " ]");
            NodeList nrefList = childNode.getChildNodes();
            ArrayList<Map.Entry<String, String>> refList = new ArrayList<Map.Entry<String, String>>();
            for (int refCnt = 0; refCnt < nrefList.getLength(); refCnt++)
            {
                Node refNode = nrefList.item(refCnt);
                if (refNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element refElem = (Element)refNode;
                    String foreignColumnName = refElem.getAttribute("foreignColumnName");
                    String localColumnName = refElem.getAttribute("localColumnName");
                    if (isTrue(isParent)) {
                        refList.add(new AbstractMap.SimpleEntry<String, String>(foreignColumnName, localColumnName));
                    }
                    else
                    {
                        refList.add(new AbstractMap.SimpleEntry<String, String>(localColumnName, foreignColumnName));
                    }
                    SystemOut.println(foreignColumnName + "-->" + localColumnName);
                }
            }
            TableRelation fk = null;
            if(isTrue(isParent))
            {
                fk = new TableRelation(constraintName, foreignSchema, foreignTable, pkSchema, pkTbl, vfkFlag);
            }
            else
            {
                fk = new TableRelation(constraintName, pkSchema, pkTbl, foreignSchema, foreignTable, vfkFlag);
            }
            fk.setRefList(refList);
            // Ignored constraints are still added to fkList, only flagged, so the graph keeps
            // them.
            if (isIgnored) {
                SystemOut.println("Constraint " + constraintName + " is ignored");
                fk.setIgnored(true);
            }
            // contains uses TableRelation equality, so a constraint met from both of its tables is
            // added once.
            if (!fkList.contains(fk)) {
                SystemOut.debugln("adding " + fk.toString() + ", parent: " + isParent);
                fkList.add(fk);
            }
            else {
                SystemOut.debugln("not adding " + fk.toString() + ", parent: " + isParent);
            }
            
            
        }
        return bret;
    }
    /**
     * 
     * @param eElement
     * @return the table described by the element
     */
    private ExtendedTable printTblAttr(Element eElement) throws Exception
    {
        // Turns a table element into an ExtendedTable with 1 or 0 flags from its attributes, where
        // missing attributes count as 0. Every call adds the table to tblList.
        String deleteRows = eElement.getAttribute("deleteRows");
        String driving = eElement.getAttribute("driving");
        String isParent = eElement.getAttribute("isParent");
        String isChild = eElement.getAttribute("isChild");
        String name = eElement.getAttribute("name");
        String query = eElement.getAttribute("query");
        SystemOut.println("Name: " + name + ", Driving: " + driving + ", isParent: " + isParent + ", isChild: " + isChild + ", deleteRows: " + deleteRows + ", Query: " + query);
        String[] tblStr = name.split("\\.");
        // Schema is the text before the first dot and the table name the text after it; "EMP"
        // gives schema "EMP" and table "".
        ExtendedTable tbl = new ExtendedTable(tblStr[0], (tblStr.length < 2) ? "" : tblStr[1]);
        tbl.setDrivingFlag(isTrue(driving) ? 1 : 0);
        tbl.setParentFlag(isTrue(isParent) ? 1 : 0);
        tbl.setChildFlag(isTrue(isChild) ? 1 : 0);
        tbl.setDeleteRowsFlag(isTrue(deleteRows) ? 1 : 0);
        
        // Record direct children of a driving table that are not recognized
        if(isTrue(driving)) {
                NamedNodeMap nmap = eElement.getAttributes();
                for(int i = 0; i < nmap.getLength(); ++i) {
                        Node node = nmap.item(i);
			SystemOut.debugln("Driving table: " + name + ", node: " + node.toString());
                }
                NodeList childNodes = eElement.getChildNodes();
                for(int i = 0; i < childNodes.getLength(); ++i) {
                        Node child = childNodes.item(i);
			SystemOut.debugln("Driving table: " + name + ", childNode: " + child.toString());
                        String cname = child.getNodeName();
                        // Known structure is skipped; anything else, such as a #comment node or a
                        // custom element, is kept as a deep copy under the table's name.
                        if (cname.equals("dependentTables")
                                || cname.equals("columns")
                                || cname.equals("fkConstraints")
                                || cname.equals("primaryKeyColumns")
                                || cname.equals("#text") // ignore text
                           ) {
                            // recognized child
                        } else {
                            SystemOut.println("Unrecognized child of driving table: " + name + ", with name: " + cname);
                            addUnrecognizedChild(name, child);
                        }
                }
        }
        this.tblList.add(tbl);
        
        // With Oracle configured, the name as written must equal the table's getFullName; the
        // table is already in tblList when this throws.
        if (config.isOracle() && !name.equals(tbl.getFullName())) {
            throw new Exception("Driving table name " + name + " must agree with full name " + tbl.getFullName() + " in the graph");
        }
        
        return tbl;
    }

    /**
     * Unrecognized children per driving table name, kept in name order.
     */
    private Map<String, ArrayList<Node>> unrecognizedChildren = new TreeMap<String,ArrayList<Node>>();
    public Map<String, ArrayList<Node>> getUnrecognizedChildren() {
        return unrecognizedChildren;
    }

    private void addUnrecognizedChild(String name, Node child) {
        ArrayList<Node> nodes = unrecognizedChildren.get(name);
        if (nodes == null) {
            nodes = new ArrayList<Node>();
            unrecognizedChildren.put(name, nodes);
        }
        // cloneNode(true) gives a parentless deep copy that does not change when the source tree
        // is edited later.
        nodes.add(child.cloneNode(true));
    }
    
    
    /**
     * Collects each driving table's name, query and deleteRows flag in document order. With
     * standalone false it reads drivingTables elements; any failure, including none being present,
     * retries once with standalone true, which reads App_ArTable elements and rethrows its own
     * failure. The collections are recreated on each attempt, so nothing from a failed attempt
     * remains.
     */
    private void setDriverDetails(boolean standalone) throws Exception {
        try {
            doc.getDocumentElement().normalize();
            String s = standalone? "App_ArTable" : "drivingTables";
            NodeList drivingTableNodes = doc.getElementsByTagName(s);
            int numDrivingTables = drivingTableNodes.getLength();
            if (numDrivingTables < 1) {
                throw new Exception("There are no driving tables");
            }
            drivingTables = new ArrayList<String>();
            drivingTablesMap = new TreeMap<String, Element>();
            queries = new ArrayList<String>();
            queriesMap = new TreeMap<String, String>();
            deleteRowsSet = new TreeSet<String>();
            for (int i=0; i<numDrivingTables; i++) {
                Node nNode = drivingTableNodes.item(i);
                Element eElement = (Element) nNode;
                String name = eElement.getAttribute("name");
                String query = eElement.getAttribute("query");
                String deleteRowsString = eElement.getAttribute("deleteRows");
                boolean deleteRows = isTrue(deleteRowsString);
                drivingTables.add(name);
                // A duplicated name keeps the later element and query in the maps but appears
                // twice in the lists; importfromXML rejects that case.
                drivingTablesMap.put(name, eElement);
                this.queries.add(query);
                this.queriesMap.put(name, query);
                if (deleteRows) {
                    SystemOut.println("Table " + name + " has deleteRows true");
                    deleteRowsSet.add(name);
                }
            }
            // The single-table getters reflect only the first driving table: "HR.EMP" sets schema
            // "HR" and table "EMP".
            Node nNode = drivingTableNodes.item(0);  // First driving table
            Element eElement = (Element) nNode;
            String[] tblDetails = eElement.getAttribute("name").split("\\.");
            this.drivingSchemaName = tblDetails[0];
            this.drivingTableName = (tblDetails.length < 2) ? "" : tblDetails[1];
            this.driverQuery = eElement.getAttribute("query");
        } catch (Exception ex) {
            if (standalone) {
                SystemOut.println("Standalone mode re-throwing exception");
                SystemOut.printStackTrace(ex, false);
                throw ex;
            } else {
                SystemOut.println("Trying standalone mode after exception");
                SystemOut.printStackTrace(ex, false);
                setDriverDetails(true);
            }
        }
    }

    /**
     * @return the driving ExtendedTable Name
     */
    public String getDrivingTableName() {
        // Null until setDriverDetails has succeeded.
        return drivingTableName;
    }

    /**
     * @return the driving Schema Name
     */
    public String getDrivingSchemaName() {
        return drivingSchemaName;
    }

    /**
     * @return the driverQuery
     */
    public String getDriverQuery() {
        return driverQuery;
    }

}
