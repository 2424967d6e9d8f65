/*
 * Keeps Cacheable entries in a list, with each new entry added at the front, and frees memory by
 * evicting from the tail end. totalSize and evict only consider entries whose isValid is true, and
 * evict credits each freed size back to MemoryBudget. Every method is synchronized on the
 * registry.
 */
package engine.runtime;

import app.util.DoublyLinkedList;
import engine.MemoryBudget;

public final class CacheRegistry {

	
	private int base;
	private DoublyLinkedList entries;
	
	
	
	
	public CacheRegistry() {
		entries = new DoublyLinkedList();
	}
	
	
	
	
	public final synchronized int totalSize() {
		int size = 0;
		for (int i=entries.size()-1; i>=base; i--) {
			Cacheable data = (Cacheable) entries.get(i);
			size = data.isValid() ? size+data.size() : size;
		}
		return size;
	}
	
	public final synchronized int evict(int required) {
		int freed = 0;
		
		// The walk runs from the tail downward, so removing index i never shifts entries still to
		// be visited.
		for (int i=entries.size()-1; i>=base; i--) {
			Cacheable data = (Cacheable) entries.get(i);
			if ( data.isValid() ) {
				int cost = data.size();

				if (cost != 0) {
					entries.removeAt(i);
					// The budget is credited before release, because release sets a ScriptData
					// size to 0.
					MemoryBudget.addFreeBytes(data.size());
					data.release();
					freed += cost;
					
					if (freed >= required) {
						break;
					}
				}
			}
		}
		
		return freed;
	}
	
	public final synchronized Cacheable find(Object data) {
		return (Cacheable) entries.getAndMoveToFront(data);
	}
	
	public final synchronized void add(Cacheable data) {
		entries.addFirst(data);
	}
}
