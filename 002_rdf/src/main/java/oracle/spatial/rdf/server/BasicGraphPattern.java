package oracle.spatial.rdf.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicGraphPattern{
  List<TriplesBlock> TBList;//Keeps the Join conditions i.e. Triples pattern
  Map<String,BGPNodeInfo> BGPelements;//List of all distinct RDF node elements along with their properties

  public BasicGraphPattern() {
    TBList         = new ArrayList<TriplesBlock>();
    BGPelements    = new HashMap();
  }

  public void populateTriplesList(List<TriplesBlock> TBs){
    this.TBList.addAll(TBs);
    BGPelements.clear();
    populateElements();
  }

  public void addTriplesBlock(TriplesBlock TB){
    this.TBList.add(TB);
    // populateElements rescans every block, so the map must be emptied first or earlier blocks
    // would be counted twice.
    BGPelements.clear();
    populateElements();
  }

  /**
   * Builds one entry per distinct element and position, so "?s" as a subject and "?s" as an object
   * are separate keys, "?s,0" and "?s,2".
   */
  private void populateElements()  {
    //outdegree---value of first element in triple
    //indegree ---value of third element in triple
    //count ---occurrence of the element in a triple lise
    //varcount ---occurrence of the elemnt if it is a variable else not used
    //for eg. subject can occur twice in a triple list -- select * where {?s :p ?0 graph ?g1{.....}.....?s :p1 ?0...}
    //same node --subject outdegree =2 incremented, count=1 varcount=1
    int i=0;
    // Walks the blocks last to first and the elements object to subject, so ids follow that order:
    // the first id, "0", goes to the object of the last block.
    for(int TBIndex=TBList.size()-1; TBIndex>=0; TBIndex--) {
      TriplesBlock TB = TBList.get(TBIndex);
      for(int tripleElementIndex=2; tripleElementIndex>=0; tripleElementIndex--) {
        String a = TB.elements[tripleElementIndex]+","+new Integer(tripleElementIndex).toString();
        if(!BGPelements.containsKey(a)) {
          BGPNodeInfo BINfo = null;
          if(tripleElementIndex==0) {
            BINfo = new BGPNodeInfo(a,new Integer(i).toString(), "subject",TB.type[tripleElementIndex],0,1,1);
            BINfo.addToAliasList(TBIndex);
          }
          if(tripleElementIndex==1) {
            // Predicates get -1 in both degree slots; a repeated predicate only raises its
            // occurrence count.
            BINfo =new BGPNodeInfo(a,new Integer(i).toString(),"predicate",TB.type[tripleElementIndex],-1,-1,1);
            BINfo.addToAliasList(TBIndex);
          }
          if(tripleElementIndex==2) {
            BINfo =new BGPNodeInfo(a,new Integer(i).toString(),"object",TB.type[tripleElementIndex],1,0,1);
            BINfo.addToAliasList(TBIndex);
          }
          BGPelements.put(a,BINfo);
          i++;
        }
        else {
          BGPNodeInfo BINfo = BGPelements.get(a);
          // Every repeat also records the block index, so the alias list holds one index per
          // occurrence.
          BINfo.addToAliasList(TBIndex);
          //if a node to the is its subject ++outdegree[if it is a variable ++varoutdegree]
          if(tripleElementIndex==0) {
            BINfo.IncrementOutDegree();
            BINfo.IncrementOccurences();
          }
          if(tripleElementIndex==1) {
            BINfo.IncrementOccurences();
          }
          //if a node to the is its object ++indegree[if it is a variable ++varindegree]
          if(tripleElementIndex==2) {
            BINfo.IncrementInDegree();
            BINfo.IncrementOccurences();
          }
        }
      } // for triple elements
    } //for triplesblocks
  }

  public int numTriples() {
    return TBList.size();
  }

  public String toString() {
    String output = new String();
    for (TriplesBlock TB : TBList) {
      output += TB.toString() + "\n";
    }
    for (String key : BGPelements.keySet()) {
      output += BGPelements.get(key).toString() + "\n";
    }
    return output;
  }

  public String toString(String sPrefix) {
    String output = new String();
    for (TriplesBlock TB : TBList) {
      output += sPrefix + TB.toString() + "\n";
    }
    for (String key : BGPelements.keySet()) {
      output += sPrefix + BGPelements.get(key).toString() + "\n";
    }
    return output;
  }

}
