/*
 * Contract for registry entries: byte cost, whether eviction is allowed, and release of held data.
 */
package engine.runtime;

public interface Cacheable {
	
	public int size();
	
	public boolean isValid();
	
	public void release();
}
