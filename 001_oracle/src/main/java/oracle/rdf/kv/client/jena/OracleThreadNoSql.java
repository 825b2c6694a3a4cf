/*
 * Thread subclass that keeps its own reference to the Runnable passed at construction, so callers
 * can read it back through getTarget.
 */
package oracle.rdf.kv.client.jena;

class OracleThreadNoSql extends Thread 
{
	/**
	 * Stays null for constructors that take no Runnable, so getTarget then returns null.
	 */
	Runnable m_target;

	public OracleThreadNoSql() 
	{

	}

	public OracleThreadNoSql(Runnable target) 
	{
		super(target);
		this.m_target = target;
	}

	public OracleThreadNoSql(String name) 
	{
		super(name);
	}

	public OracleThreadNoSql(ThreadGroup group, Runnable target) 
	{
		super(group, target);
		this.m_target = target;
	}

	public OracleThreadNoSql(ThreadGroup group, String name) 
	{
		super(group, name);
	}

	public OracleThreadNoSql(Runnable target, String name) 
	{
		super(target, name);
		this.m_target = target;
	}

	public OracleThreadNoSql(ThreadGroup group, Runnable target, String name)
	{
		super(group, target, name);
		this.m_target = target;
	}

	public OracleThreadNoSql(ThreadGroup group, Runnable target, String name, long stackSize) 
	{
		super(group, target, name, stackSize);
		this.m_target = target;
	}
	
	public Runnable getTarget() 
	{
		return m_target;
	}
}
