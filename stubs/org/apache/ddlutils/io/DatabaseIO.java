// Stand-in for the DdlUtils class org.apache.ddlutils.io.DatabaseIO, written from its callers.
package org.apache.ddlutils.io;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.ModelException;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Writes a database model as XML and reads it back:
 * <pre>
 * &lt;database name="db"&gt;
 *   &lt;table name="schema.table"&gt;
 *     &lt;column name="id" primaryKey="true" required="true" type="INTEGER" size="10" autoIncrement="true"/&gt;
 *     &lt;foreign-key foreignTable="schema.parent" name="fk"&gt;&lt;reference local="pid" foreign="id"/&gt;&lt;/foreign-key&gt;
 *     &lt;index name="ix"&gt;&lt;index-column name="c"/&gt;&lt;/index&gt;
 *     &lt;unique name="ux"&gt;&lt;unique-column name="c"/&gt;&lt;/unique&gt;
 *   &lt;/table&gt;
 * &lt;/database&gt;
 * </pre>
 * Table names are written and read through Table.getName/setName, so in XML mode they are
 * schema-qualified. A DOCTYPE in the input is skipped, its DTD is not fetched.
 */
public class DatabaseIO {

    public void write(Database db, Writer writer) {
        try {
            XMLStreamWriter xw = XMLOutputFactory.newDefaultFactory().createXMLStreamWriter(writer);
            xw.writeStartDocument("UTF-8", "1.0");
            xw.writeCharacters("\n");
            xw.writeStartElement("database");
            attribute(xw, "name", db.getName());
            attribute(xw, "version", db.getVersion());
            for (Table t : db.getTables()) {
                xw.writeCharacters("\n  ");
                xw.writeStartElement("table");
                attribute(xw, "name", t.getName());
                for (Column c : t.getColumns()) {
                    xw.writeCharacters("\n    ");
                    xw.writeEmptyElement("column");
                    attribute(xw, "name", c.getName());
                    attribute(xw, "primaryKey", Boolean.toString(c.isPrimaryKey()));
                    attribute(xw, "required", Boolean.toString(c.isRequired()));
                    attribute(xw, "type", c.getType());
                    attribute(xw, "size", c.getSize());
                    if (c.getScale() != 0) attribute(xw, "scale", Integer.toString(c.getScale()));
                    attribute(xw, "default", c.getDefaultValue());
                    if (c.isAutoIncrement()) attribute(xw, "autoIncrement", "true");
                }
                for (ForeignKey fk : t.getForeignKeys()) {
                    xw.writeCharacters("\n    ");
                    xw.writeStartElement("foreign-key");
                    attribute(xw, "foreignTable", fk.getForeignTableName());
                    attribute(xw, "name", fk.getName());
                    for (Reference ref : fk.getReferences()) {
                        xw.writeCharacters("\n      ");
                        xw.writeEmptyElement("reference");
                        attribute(xw, "local", ref.getLocalColumnName());
                        attribute(xw, "foreign", ref.getForeignColumnName());
                    }
                    xw.writeCharacters("\n    ");
                    xw.writeEndElement();
                }
                for (Index idx : t.getIndices()) {
                    String kind = idx.isUnique() ? "unique" : "index";
                    xw.writeCharacters("\n    ");
                    xw.writeStartElement(kind);
                    attribute(xw, "name", idx.getName());
                    for (int i = 0; i < idx.getColumnCount(); i++) {
                        xw.writeCharacters("\n      ");
                        xw.writeEmptyElement(kind + "-column");
                        attribute(xw, "name", idx.getColumn(i).getName());
                    }
                    xw.writeCharacters("\n    ");
                    xw.writeEndElement();
                }
                xw.writeCharacters("\n  ");
                xw.writeEndElement();
            }
            xw.writeCharacters("\n");
            xw.writeEndElement();
            xw.writeCharacters("\n");
            xw.writeEndDocument();
            xw.flush();
        } catch (XMLStreamException e) {
            throw new ModelException("Could not write the database model as XML", e);
        }
    }

    private static void attribute(XMLStreamWriter xw, String name, String value) throws XMLStreamException {
        if (value != null) xw.writeAttribute(name, value);
    }

    public Database read(Reader reader) {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Validation is off, and the resolver below hands the parser an empty text for any
            // external entity, so a DOCTYPE is neither fetched nor checked; DdlUtils' DatabaseIO
            // instead validates against its own DTD by default, so input it would reject can pass
            // here.
            factory.setValidating(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            doc = builder.parse(new InputSource(reader));
        } catch (Exception e) {
            throw new ModelException("Could not read the database model from XML: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        if (!root.getTagName().equals("database")) {
            throw new ModelException("The XML root element is " + root.getTagName() + ", not database");
        }
        Database db = new Database();
        db.setName(value(root, "name"));
        db.setVersion(value(root, "version"));
        for (Element te : children(root, "table")) {
            Table t = new Table();
            t.setName(te.getAttribute("name"));
            for (Element ce : children(te, "column")) {
                Column c = new Column();
                c.setName(value(ce, "name"));
                c.setPrimaryKey(Boolean.parseBoolean(ce.getAttribute("primaryKey")));
                c.setRequired(Boolean.parseBoolean(ce.getAttribute("required")));
                c.setType(value(ce, "type"));
                c.setSize(value(ce, "size"));
                if (ce.hasAttribute("scale")) c.setScale(Integer.parseInt(ce.getAttribute("scale")));
                c.setDefaultValue(value(ce, "default"));
                c.setAutoIncrement(Boolean.parseBoolean(ce.getAttribute("autoIncrement")));
                t.addColumn(c);
            }
            for (Element fe : children(te, "foreign-key")) {
                ForeignKey fk = new ForeignKey(value(fe, "name"));
                fk.setForeignTableName(fe.getAttribute("foreignTable"));
                fk.setLocalTableNames(t.getSchema(), t.getShortName());
                int seq = 0;
                for (Element re : children(fe, "reference")) {
                    Reference ref = new Reference(value(re, "local"), value(re, "foreign"));
                    ref.setSequenceValue(++seq);
                    fk.addReference(ref);
                }
                t.addForeignKey(fk);
            }
            for (Element ie : children(te, null)) {
                String kind = ie.getTagName();
                if (!kind.equals("index") && !kind.equals("unique")) continue;
                Index idx = new Index(value(ie, "name"), kind.equals("unique"));
                for (Element ice : children(ie, kind + "-column")) {
                    idx.addColumn(new IndexColumn(value(ice, "name")));
                }
                t.addIndex(idx);
            }
            db.addTable(t);
        }
        // Foreign keys to tables that are not in the read model only keep their names here;
        // DdlUtils initializes the read model instead and throws a ModelException for such keys.
        db.resolveForeignKeys();
        return db;
    }

    /** The attribute's value, or null when the element does not have it. */
    private static String value(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** The child elements of the given tag, or all child elements when the tag is null. */
    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && (tag == null || ((Element) n).getTagName().equals(tag))) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
