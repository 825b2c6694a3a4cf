package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.sparql.core.Var;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents an abstract operator tree.
 */

class OpTreeNode
{
  /**
   * Variables are held as Object[] but are expected to contain Var elements, as mergeVars casts
   * them.
   */
  private OpTreeNode m_leftChild = null;
  private OpTreeNode m_rightChild = null;
  private Object m_value = null;
  private Object[] m_variables = null;

  private static SimpleLog ms_log;
  private static boolean ms_bDebug = false;

  static
  {
    ms_log = SimpleLog.getLog(OpTreeNode.class);
    ms_bDebug = ms_log.isDebugEnabled();
  }


  /**
   * Constructor.
   * @param i_value is the value of the node.
   */
  OpTreeNode(Object i_value)
  {
    if (ms_bDebug)
    {
      ms_log.debug("constructor: started with value ", i_value);
    }

    setValue(i_value);

    // Only TriplePatternNoSql values get their variables derived; any other value leaves
    // m_variables null.
    if (m_value instanceof TriplePatternNoSql)
    {
      if (ms_bDebug)
      {
        ms_log.debug("constructor: value is a TriplePattern, get variables");
      }

      m_variables = ((TriplePatternNoSql)m_value).getVariables();
    }

    if (ms_bDebug)
    {
      ms_log.debug("constructor: done");
    }
  }


  /**
   * Constructor.
   * @param i_value is the value of the node.
   * @param i_vars is the variables associated to the node.
   */
  OpTreeNode(Object i_value, Var[] i_vars)
  {
    if (ms_bDebug)
    {
      ms_log.debug("constructor: started with value ", i_value);
      ms_log.debug("constructor: variables are ", i_vars);
    }

    setValue(i_value);
    setVariables(i_vars);
  }


  /**
   * Constructor.
   * @param i_value is the value of the node.
   * @param i_left is the left child of the node.
   * @param i_right is the right child of the node.
   */
  OpTreeNode(Object i_value, OpTreeNode i_left, OpTreeNode i_right)
  {
    // transfer to default constructor
    this(i_value);

    if (ms_bDebug)
    {
      ms_log.debug("constructor: started with left child " + i_left,
        " right child " + i_right);
    }

    setLeftChild(i_left);
    setRightChild(i_right);

    // Variables set by this(i_value) are replaced by the children's variables. With both children
    // present the result is their merged union; with one child its array is shared by reference,
    // not copied.
    if (null != i_left && null != i_right &&
      null != i_left.m_variables && null != i_right.m_variables)
    {
      ms_log.debug("constructor: get variables from merging " +
        "children ones");

      m_variables = mergeVars(i_left.m_variables, i_right.m_variables);
    }
    else if (null != i_left && null != i_left.m_variables)
    {
      if (ms_bDebug)
      {
        ms_log.debug("constructor: right child is null, get variables from ",
          "left child");
      }

      m_variables = i_left.m_variables;
    }
    else if (null != i_right && null != i_right.m_variables)
    {
      if (ms_bDebug)
      {
        ms_log.debug("constructor: left child is null, get variables from ",
          " right child");
      }

      m_variables = i_right.m_variables;
    }
  }


  /**
   * Returns the left child of the node.
   * @return the left child.
   */
  OpTreeNode getLeftChild()
  {
    return m_leftChild;
  }


  /**
   * Returns the right child of the node.
   * @return the right child.
   */
  OpTreeNode getRightChild()
  {
    return m_rightChild;
  }


  /**
   * Gets the value of the node.
   * @return the value of the node.
   */
  Object getValue()
  {
    return m_value;
  }


  /**
   * Returns the variables of the node.
   * @return the variables.
   */
  Object[] getVariables()
  {
    return m_variables;
  }


  /**
   * Returns whether this is a leaf node.
   * @return a boolean value.
   */
  boolean isLeafNode()
  {
    // A node with exactly one child counts as internal, not as a leaf.
    if ((null == m_leftChild) && (null == m_rightChild))
    {
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * Returns the string representation of the node.
   * @return the string.
   */
  public String toString()
  {
    String str = "";

    if (isLeafNode())
    {
      if (null != m_value)
      {
        str = m_value.toString();
      }
    }
    else
    {
      str = "(";
      // Internal nodes render as (left right value), with the value last. A missing child renders
      // as empty; the value must be non-null here.
      str += (null != m_leftChild ? m_leftChild.toString() : "") + " " +
        (null != m_rightChild ? m_rightChild.toString() : "");
      str += " " + m_value.toString() + ")";
    }

    return (str);
  }


  /**
   * Method to merge two arrays of variable objects. It ignores any duplicates
   * if there is an overlap.
   * @param i_vars1 is an Object array containing the variables.
   * @param i_vars2 is an Object array containing the variables.
   * @return a array of merged variable objects.
   */
  protected Object[] mergeVars(Object[] i_vars1, Object[] i_vars2)
  {
    if (ms_bDebug)
    {
      ms_log.debug("mergevars: starts");
    }

    List<Object> uniques = null;

    if (null != i_vars1 && null != i_vars2)
    {
      uniques = new ArrayList<Object>();
      uniques.addAll(Arrays.asList(i_vars1));

      // Only the second array is filtered, and its elements must be Var. The first array is kept
      // whole, including any duplicates or nulls. For example, [?a, ?b] merged with [?b, ?c] gives
      // [?a, ?b, ?c].
      for (int i = 0; i < i_vars2.length; i++)
      {
        Var v = (Var) i_vars2[i];
        if (null != v && !uniques.contains(v))
        {
          uniques.add(v);
        }
      }
    }
    else if (null != i_vars1)
    {
      uniques = new ArrayList<Object>();
      uniques.addAll(Arrays.asList(i_vars1));
    }
    else if (null != i_vars2)
    {
      uniques = new ArrayList<Object>();
      uniques.addAll(Arrays.asList(i_vars2));
    }
    else
    {
      // Null only when both inputs are null; otherwise a new array is returned.
      return null;
    }

    return uniques.toArray();
  }


  /**
   * Set the left child of the node.
   * @param i_node is the left child.
   */
  void setLeftChild(OpTreeNode i_node)
  {
    m_leftChild = i_node;
  }


  /**
   * Set the right child of the node.
   * @param i_node is the right child.
   */
  void setRightChild(OpTreeNode i_node)
  {
    m_rightChild = i_node;
  }


  /**
   * Set the value of the node.
   * @param i_value is the value of the node.
   */
  void setValue(Object i_value)
  {
    m_value = i_value;
  }


  /**
   * Set the variables of the node.
   * @param i_vars is the array of variables for the node.
   */
  void setVariables(Var[] i_vars)
  {
    // Stores the given array reference as is.
    m_variables = i_vars;
  }
}
