/*
 * Maps a struct's member names to their declared positions for Value.getMember. The constructor
 * splits a comma list, hashes each trimmed name, and sorts the hashes while carrying each name's
 * position in order. lookup binary-searches a name's hash, returns that position and throws when
 * it is absent. Names are matched by hash alone.
 */
package engine.runtime;

import app.util.Util;
import engine.EngineException;

public final class MemberIndex {

	
	/**
	 * Ascending hashes of the trimmed names; order[k] is the declared position of hashes[k].
	 */
	private int[] hashes;
	private byte[] order;
	public final String name;
	
	
	
	
	public MemberIndex(String name, String memberName) {
		// E.g. "x, y" splits on ", " and "x,y" splits on ","; trimming absorbs stray spaces either
		// way.
		String separator = (memberName.indexOf(" ")>=0) ? ", " : ",";
		String array[] = Util.split(memberName, separator);
		this.hashes = new int[array.length];
		this.order = new byte[array.length];
		
		for (int i=0; i<array.length; i++) {
			this.hashes[i] = array[i].trim().hashCode();
			this.order[i] = (byte) i;
		}

		int itemCount = array.length;

		// 按哈希值排序，便于二分查找
		for (int i=0; i<itemCount-1; i++) {
			// This exchange sort keeps hashes and order in step, since lookup needs the hashes
			// ascending.
			for (int j=i+1; j<itemCount; j++) {
				if (this.hashes[i] > this.hashes[j]) {
					int swapInt = this.hashes[i];
					this.hashes[i] = this.hashes[j];
					this.hashes[j] = swapInt;
					byte swapByte = this.order[i];
					this.order[i] = this.order[j];
					this.order[j] = swapByte;
				}
			}
		}

		this.name = name;
	}
	
	
	
	
	// 二分法查找
	public final int lookup(String member) {
		// The query is not trimmed, unlike the stored names.
		int hash = member.hashCode();
		int low = 0;
		int high = this.hashes.length - 1;
		
		while (high >= low) {
			int mid = ((high - low) >> 1) + low;
			final int sample = this.hashes[mid];
			if (hash == sample) {
				return this.order[mid];
			}
			else if (hash > sample) {
				low = mid + 1;
			}
			else {
				high = mid - 1;
			}
		}
		
		throw new EngineException(4, "Don't find member: "+member);
	}
	

	
	
	@Override
	public final boolean equals(Object object) {
		String name = (String) object;
		return this.name.equals(name);
	}
}
