package oracle.spatial.rdf.client.jena.protege;

/**
 * Called where loading or splitting a file ran out of heap. It logs the failure with the heap
 * figures and frees what it can, so the caller can report the error and go on.
 */
public class MemoryManager {

	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	public void manageHeapOutOfMemory(String szMethod, OutOfMemoryError e) {
		m_logger.error(szMethod, e);

		// The caller has already dropped its references to the partly loaded data, so a
		// collection now gives the memory back before the next file is read.
		System.gc();

		Runtime runtime = Runtime.getRuntime();
		m_logger.log(szMethod, "Heap after OutOfMemoryError: used " + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
				+ " MB, max " + runtime.maxMemory() / (1024 * 1024) + " MB");
	}
}
