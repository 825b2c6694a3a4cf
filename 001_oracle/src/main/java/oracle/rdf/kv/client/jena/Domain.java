/*
 * A fixed-length list of Jena Nodes backed by an array, filled by index through setElement.
 * Equality with another Domain compares the arrays element by element.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;

import java.util.AbstractList;
import java.util.Arrays;

public final class Domain extends AbstractList<Node>
{
  private final Node value[]; 
    
  public Domain( Node[] a )
    {
      // The array is copied so that later writes to the caller's array do not reach this Domain;
      // the Node references themselves are shared.
      Node c[] = new Node[a.length];
      for (int i = 0; i < a.length; i += 1) c[i] = a[i];
      value = c;
    }
 
  public Domain( int length )
    {
      // Slots stay null until setElement fills them.
      value = new Node[length];
    }
 
  @Override
  public int size()
    {
      return value.length;
    }

  @Override
  public Node get(int i)
    {
      return value[i];
    }

  /**
   * Writes through this method, since AbstractList.set is not overridden and throws
   * UnsupportedOperationException.
   */
  public void setElement( int i, Node x )
    { value[i] = x; }
 
  public Node getElement( int i )
    { return value[i]; }
 
  public Domain copy()
    {
      return new Domain( value );
    }
 
  @Override
  public boolean equals( Object o )
    {
      return o instanceof Domain && Arrays.equals( value, ((Domain) o).value ) || super.equals(o);
    }
    
  @Override
  public String toString()
    {
      StringBuffer result = new StringBuffer( 200 );
      result.append( "<domain" );
      for (int i = 0; i < value.length; i += 1) 
        result.append( " " ).append( i ).append( ":" ).append( value[i] );
      result.append( ">" );
      return result.toString();
    }
}
