/*
 * Parse-tree node for a group graph pattern that carries a comment string, which both constructors
 * set to empty.
 */
package oracle.spatial.rdf.server;

/**
 * Class ASTGroupGraphPattern represents a GroupGraphPattern AST node.
 */
public class ASTGroupGraphPattern extends SimpleNode {

  public String comment;

  public ASTGroupGraphPattern(int id) {
    super(id);
    comment = "";
  }

  public ASTGroupGraphPattern(sparqlParse p, int id) {
    super(p, id);
    comment = "";
  }

  public Node cloneNode()  {
    ASTGroupGraphPattern clone = new ASTGroupGraphPattern(this.parser, this.id);
    // Shallow copy: only the parser, id and comment carry over, and children and parent stay unset
    // for the caller to attach.
    clone.children = null;
    clone.parent   = null;
    clone.comment  = this.comment;
    return clone;
  }

}
