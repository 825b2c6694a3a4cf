package oracle.spatial.rdf.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Implements RDF content handler, interface ContentHandler of SAX-2.
 *
 * primary use is to insert rdf triples (parsed from rdfxml) into RDFT table
 * it is also possible to collect the rdf triples into collection of Strings -
 * see constructor
 */

public class RDFXMLContentHandler implements ContentHandler
{
  /**
   * Messages are discarded.
   */
  private static void log(String msg)
  {
  }

  // name space defaults
  private HashMap<String,String> nmspcMap = new HashMap<String,String>();

  // open same-URI redeclarations per prefix
  private HashMap<String,Integer> nmspcRedecl = new HashMap<String,Integer>();

  // rdf context stack
  private Stack<RDFElement> rdfNodes = new Stack<RDFElement>();

  // tripleAtoms - collection of Strings rdf triple will parsed turned to
  private ArrayList<String> tripleAtoms;

  // text data of the current property element
  private StringBuffer currentTextData;

  // connection
  private Connection conn;
  // the insert statement used to insert one rdf triple at a time
  private PreparedStatement insTriple;
  // the document id
  private String docid;
  // the column list in target table
  private String columnList;
  // the target table
  private String targetTable;
  // the modelid
  private int modelid;
  // the loadmethod - DML or BULKLOAD
  private String loadMethod;

  // constructor
  public RDFXMLContentHandler(ArrayList<String> tripleAtoms, Connection conn,
                              String docid, int modelid, int loadtype)
  {
    this.tripleAtoms = tripleAtoms;
    // A null connection means triples are only collected in tripleAtoms. In that case
    // startDocument and endDocument return at once.
    this.conn = conn;   // null == collect triples
    this.docid = docid;
    this.modelid = modelid;

    // if BULKLOAD use transient models ...
    if ((loadtype & 4) == 4)
    {
      loadMethod = "BULKLOAD";
      targetTable = "mdsys.rdf_transient_triples$" + Integer.toString(modelid);
      // The five columns must stay in the order addTriple binds them as :1 to :5: subject,
      // predicate, object, document id, model id.
      columnList = " (RDF$STC_sub, RDF$STC_pred, RDF$STC_obj, " + 
                    "RDF$STC_ctxt2, modelid) ";
    }
    else
    {
      // if DML use rdf$transient triple models
      loadMethod = "DML";
      targetTable = "mdsys.rdf_transient_triples$";
      columnList = " (subject, property, object, docid, modelid) ";
    }

    log("targetTable(columnList)=" + targetTable + columnList);


    // default namespaces
    nmspcMap.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");   
    nmspcMap.put("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
    nmspcMap.put("xsd", "http://www.w3.org/2001/XMLSchema#");
    nmspcMap.put("owl", "http://www.w3.org/2002/07/owl#");
    nmspcMap.put("dc", "http://purl.org/dc/elements/1.1/");
    nmspcMap.put("dcterms", "http://purl.org/dc/terms/");
    nmspcMap.put("orardf", "http://xmlns.oracle.com/rdf/"); 
  }

  // constructor without a passed in connection
  public RDFXMLContentHandler(ArrayList<String> tripleAtoms, String docid, 
                               int modelid, int loadtype) throws SQLException {
    this(tripleAtoms, null, docid, modelid, loadtype);

    // no collection given: insert through the server-side connection
    if (tripleAtoms == null)
    {
      conn = DriverManager.getConnection("jdbc:oracle:kprb:");
    }
  }



  /*
   *  ContentHandler interface methods
   */

  // add a triple with values to collection
  private void addTriple(String sub, String pred, String obj) 
                                     throws SAXException
  {
    addTriple(sub, pred, obj, false, null);
  }

  /**
   * Close errors are ignored so that raiseError still reports its own message. The connection is
   * left open.
   */
  private void cleanup() {
    try { 
      if (insTriple != null)
        insTriple.close(); 
      insTriple = null; 
    }
    catch (SQLException e) {
      ;
    }
  }

  /**
   * Always throws, after closing the statement. Callers rely on this; for example, getRDFTagName
   * never returns null.
   */
  private void raiseError(String errText) throws RDFXMLParseException {
    this.cleanup();
    throw new RDFXMLParseException(errText);
  }

  private static String escapeLiteral(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\') sb.append("\\\\");
      else if (c == '"') sb.append("\\\"");
      else if (c == '\n') sb.append("\\n");
      else if (c == '\r') sb.append("\\r");
      else sb.append(c);
    }
    return sb.toString();
  }

  private void addTriple(String sub, String pred, String obj, 
                         boolean isLobj, String obj_lang) throws SAXException
  {
    String theObj = obj;
    log("addTriple: sub=" + sub + " pro=" + pred + " obj=" + theObj + "*");


    // skip if triple without object data
    if ((theObj == null) || (theObj.length()==0))
      return;

    log("addTriple: processing ...");

    if (isLobj) 
      if (obj_lang != null)
        theObj = "\"" + escapeLiteral(theObj.trim()) + "\"^^<" + obj_lang + ">";
      else
        theObj = "\"" + escapeLiteral(theObj.trim()) + "\"";

    // add to collection
    if (tripleAtoms != null) {
      log("addTriple: into tripleAtoms ...");
      tripleAtoms.add(sub);
      tripleAtoms.add(pred);
      tripleAtoms.add(theObj);
    }
    else  // if tripleAtoms == null, will insert into SQL table 
    {
      log("addTriple: into " + targetTable + " ...");
      // Inserting requires startDocument to have prepared the statement first.
      if (insTriple == null)
         raiseError("invalid SQL state while parsing RDF/XML document");

      try {
        // skip - exceeds max varchar
        if (theObj.length() > 3990)
          return;

        log("addTriple: inserting into " + targetTable 
            + " ... modelid=" + modelid + " docid=" 
                              + docid + "*");

        insTriple.setString(1, sub);
        insTriple.setString(2, pred);
        insTriple.setString(3, theObj);
        insTriple.setString(4, docid);
        insTriple.setInt(5, modelid);
        insTriple.execute();

      }
      catch (SQLException e) {
        raiseError("Error populating triples table " + e.getMessage());
      }
    }
  }


  /** 
   *  Receive an object for locating the origin of SAX document events.
   */
  public void setDocumentLocator(Locator locator) {}


  /** 
   *  Receive notification of the beginning of the document.
   */
  public void startDocument() throws SAXException
  {
    // if no connection, collect in ArrayList only
    if (conn == null) return;

    try {
      // create the insert statement once for all triples
      log("prepareStatement: insert into " + targetTable 
          + columnList + "values (:1,:2,:3,:4,:5)");
      insTriple = 
          conn.prepareStatement("insert into " + targetTable 
               + columnList + "values (:1,:2,:3,:4,:5)");
    } catch (SQLException e) {
      raiseError("Error populating triples table " + e.getMessage());
    }
  }


  /** 
   *  Receive notification of the end of the document.
   *  Closes the insert statement and the connection.
   */
  public void endDocument() throws SAXException
  {
    // if no connection, collected in arraylist only
    if (conn == null) return;

    try {
      // Also closes a connection passed in by the caller. Close errors are ignored.
      insTriple.close();
      conn.close();
      insTriple = null;
      conn = null;
    } catch (SQLException e) { ; }
  }

 
  /** 
   * Begin the scope of a prefix-URI Namespace mapping.
   */
  public void startPrefixMapping(String prefix, String uri) 
                                      throws SAXException
  {
    // Redeclaring a prefix with the same URI keeps the existing mapping. A different URI raises an error, even for
    // the built-in defaults such as "rdf".
    if (nmspcMap.containsKey(prefix)) {
      if (nmspcMap.get(prefix).equals(uri))
      {
        Integer n = nmspcRedecl.get(prefix);
        nmspcRedecl.put(prefix, n == null ? 1 : n + 1);
        return;
      }
      else
        raiseError("duplicate namespace map for " + prefix);
    }
    else
      nmspcMap.put(prefix, uri);
  }


  /** 
   * End the scope of a prefix-URI mapping.
   */
  public void endPrefixMapping(String prefix) throws SAXException
  {
    // The end of a same-URI redeclaration's scope keeps the existing mapping; otherwise the
    // entry is removed whatever its origin.
    Integer n = nmspcRedecl.get(prefix);
    if (n != null) {
      if (n > 1)
        nmspcRedecl.put(prefix, n - 1);
      else
        nmspcRedecl.remove(prefix);
      return;
    }
    if (nmspcMap.remove(prefix)==null)
      raiseError("namespace map does not exist for " + prefix);
  }


  private String getRDFTagName(String sURI, String lName, 
                               String qName) throws SAXException
  {
    String retVal = null;
    String nspcURL = null;
    String eName = null;

    // support namespace aware prior to namespace prefix
    if ((sURI != null) && (lName != null) &&
        (sURI.length() >0) && (lName.length()>0))
    {
      retVal = sURI + lName;
    }
    else
    {
      nspcURL = null;
      eName   = null;

      if ((qName.indexOf(":")) > 0) 
      {
        nspcURL = qName.substring(0, qName.indexOf(":"));

        if ((nspcURL = nmspcMap.get(nspcURL)) != null)
          retVal = nspcURL + qName.substring(qName.indexOf(":") + 1);
      }
   }

     if (retVal == null)
       raiseError("invalid namespace context for RDF/XML document - "
                  + qName);

     return retVal;
  }


  /** 
   *  Receive notification of the start of an element.
   */
  public void startElement(String sURI, String lName, String qName, 
                            Attributes at) throws SAXException
  {
    String tag = getRDFTagName(sURI, lName, qName);

    // check rdf start element - <rdf:RDF>
    if (tag.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#RDF"))
    {
      // rdf:RDF is accepted only as the outermost RDF element.
      if (!rdfNodes.empty())
        raiseError("incorrect use of <rdf:RDF> element in RDFXML");

      // push to context stack
      rdfNodes.add(new RDFElement(RDFElement.RDF_RDF, null));

      return;
    }

    // check rdf description element - <rdf:Description>
    if (tag.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#Description"))
    {
      if (rdfNodes.empty() || 
          !rdfNodes.lastElement().isElemType(RDFElement.RDF_RDF))
        raiseError("invalid context for "
                    + "<rdf:Description> element ");

      // push a description context whose value is the rdf:about attribute
      String tagTmp;
      // Only rdf:about is recognised. The description context is pushed only when it is present,
      // and endElement expects that context on top.
      for (int i=0; i<at.getLength(); i++)
      {
         tagTmp = getRDFTagName(at.getURI(i),
                                at.getLocalName(i),
                                at.getQName(i));
         if (tagTmp.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#about"))
           rdfNodes.add(new RDFElement(RDFElement.RDF_DESCRIPTION, 
                        at.getValue(i)));
      }

      return;
    }

    // check rdf type element - <rdf:type>
    if (tag.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"))
    {
      if (rdfNodes.empty() ||
           !rdfNodes.lastElement().isElemType(RDFElement.RDF_DESCRIPTION))
        raiseError("invalid context for "
                   + "<rdf:type> element ");

      // look for rdf:resource element in attribute list
      String tagTmp;
      for (int i=0; i<at.getLength(); i++)
      {
         tagTmp = getRDFTagName(at.getURI(i),
                                at.getLocalName(i),
                                at.getQName(i));
         if (tagTmp.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#resource"))
         {
           // add <subject=context, predicate=rdf:type, object=rdf:resource>
           addTriple("<" + rdfNodes.lastElement().getContext() + ">",
                     "<" + tag + ">",
                     "<" + at.getValue(i) + ">");
           // Clearing the buffer makes endElement accept the rdf:type element only when it has no
           // text.
           currentTextData = null;
         }
      }

      rdfNodes.add(new RDFElement(RDFElement.RDF_TYPE, null));

      return;
    }


    // we are now looking for rdf property start node
    // <prefix:property>
    // which is part of the description context.
    // If the Stack is empty or the context tag is not
    // rdf:description, the rdfxml input is invalid or
    // is not supported
    String datatype = null;
    // Properties are accepted only directly inside a Description. Nested property elements are
    // rejected.
    if (rdfNodes.empty() ||
        (!rdfNodes.lastElement().isElemType(RDFElement.RDF_DESCRIPTION)))
      raiseError("unsupported RDFXML syntax at " + tag);

    // For properties with text node as value
    // we will collect text data with function characters()
    // set currentTextData to not-null to enable the
    // text data collection
    currentTextData = new StringBuffer();

    // search attributes for rdf:resource and rdf:datatype
    String tagTmp;
    for (int i=0; i < at.getLength(); i++)
    {
      tagTmp = getRDFTagName(at.getURI(i),
                             at.getLocalName(i),
                             at.getQName(i));

      if (tagTmp.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#resource"))
      {
         // add <subject=context, predicate=rdf:property, object=rdf:resource>
         addTriple("<" + rdfNodes.lastElement().getContext() + ">",
                   "<" + tag + ">",
                   "<" + at.getValue(i) + ">");
         // A resource-valued property records no literal, so the null buffer stops endElement
         // adding a second triple.
         currentTextData = null;
      }
      else if (tagTmp.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#datatype"))
         datatype = at.getValue(i);
    }

    // push the property context, carrying its datatype
    rdfNodes.add(new RDFElement(RDFElement.RDF_PROP_TEXT_NODE, datatype));

    return;
  }


  /** 
   * Receive notification of the end of an element.
   *
   * @exception   SAXException   any SAX exception, possibly
   *                             wrapping another exception.
   */
  public void endElement(String sURI, String lName, String qName) 
                                throws SAXException
  {
    // initial string tag to rdf
    String tag = getRDFTagName(sURI, lName, qName);

    // check and process rdf end element - <rdf:RDF>
    if (tag.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#RDF"))
    {
      if (rdfNodes.empty() || 
          !rdfNodes.lastElement().isElemType(RDFElement.RDF_RDF))
        raiseError("error closing element <rdf:RDF>");

      // pop rdf from context stack
      rdfNodes.pop();
      return;
    }

    // check and process rdf description end element - <rdf:Description>
    if (tag.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#Description"))
    {
      if (rdfNodes.empty() || 
          !rdfNodes.lastElement().isElemType(RDFElement.RDF_DESCRIPTION))
        raiseError("error closing element <rdf:Description>");

      // pop rdf description context from context stack
      rdfNodes.pop();

      return;
    }

    // check rdf type end element - <rdf:type>
    if (tag.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"))
    {
      // note that object of rdf:type is the value of rdf:resource, 
      // which was previously processed, no addTriple to be performed here

      if (rdfNodes.empty() || 
          !rdfNodes.lastElement().isElemType(RDFElement.RDF_TYPE) ||
          (currentTextData!= null && currentTextData.length()>0))
        raiseError("error closing element <rdf:type>");

 
      rdfNodes.pop();
      return;
    }

    // We are now looking for the end tag of property element
    // <prop:XXXX>, which contains the text value of the property
    // and is in the context of a description element
    if (rdfNodes.empty() || 
        (!rdfNodes.lastElement().isElemType(RDFElement.RDF_PROP_TEXT_NODE)))
      raiseError("error closing element "+ tag);

    // property with text value closing tag
    RDFElement closingPropNode;
    closingPropNode = rdfNodes.pop();

    // add <context, tag, text-value> to collection
    if (currentTextData != null) 
    {
      // After the property is popped, the top of the stack is its Description, whose rdf:about
      // value is the subject.
      RDFElement contextRDFElement = rdfNodes.lastElement();
      addTriple("<" + contextRDFElement.getContext() + ">",
                "<" + tag + ">",
                currentTextData.toString(), true, 
                            closingPropNode.getContext());
    }
  }


  /** 
   * Receive notification of character data inside an element.
   * notice that so far, this api is called for prop tag only
   *
   * @param       chars[]    contiguous characters from the XML document.
   * @param       start      the start position in the array.
   * @param       length     the number of characters to read from the array.
   */
  public void characters(char chars[], int start, int length) 
  {
    // collects the propertie's data (if any) into this
    if (currentTextData == null)
      return;

    currentTextData.append(chars, start, length);
  }

  /** 
   * Receive notification of ignorable whitespace in element content.
   *
   * @param       chars[]    contiguous characters from the XML document.
   * @param       start      the start position in the array.
   * @param       length     the number of characters to read from the array.
   */
  public    void ignorableWhitespace (char chars[], int start, int length) {}


  /** 
   * Receive notification of a processing instruction.
   *
   * @param       target   The processing instruction target.
   * @param       data     The processing instruction data, or null if none was supplied.
   */
  public    void processingInstruction (String target, String data) {}


  /** 
   * Receive notification of a skipped entity.
   *
   * @param       name     The name of the skipped entity. If it is a parameter 
   *                       entity, the name will begin with '%'.
   */
  public    void skippedEntity (String name) {}


  /**
   * Context holds the rdf:about value for descriptions and the datatype for property nodes. It is
   * null for rdf:RDF and rdf:type.
   */
  class RDFElement
  {
    int elemType;
    String elemContext;

    final static int RDF_RDF = 1;
    final static int RDF_DESCRIPTION = 2;
    final static int RDF_TYPE = 3;
    final static int RDF_PROP_TEXT_NODE = 4;

    RDFElement(int type, String context)
    {
      elemType = type;
      elemContext = context;
    }

    boolean isElemType(int qType)
    {
      if (qType == elemType)
        return true;
      else
        return false;
    }

    String getContext()
    {
      return elemContext;
    }

  }
}
