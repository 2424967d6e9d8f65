/*
 * Loads a compiled script resource into lookup tables and offers it as a Cacheable entry. load
 * reads a length-prefixed encoded block and decodes it in memory. It then parses, in this order,
 * function names, a name pool, string tables that index the pool, int tables and short tables.
 * Each section reserves its estimated bytes with MemoryBudget, and their sum becomes size, which
 * eviction credits back. Entries match by resource path.
 */
package engine.runtime;

import app.util.Util;
import engine.EngineException;
import engine.MemoryBudget;
import engine.ScriptRunner2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// 可缓存的脚本数据
public final class ScriptData implements Cacheable {
	
	
	
	
	public static ScriptData load(String file) {
		ScriptData data = new ScriptData();
		DataInputStream dis = null;
		
		try {
			dis = Util.openResource(file);
			int len = dis.readInt();

			// 以长度的字符串形式作为解码密钥
			byte key[] = String.valueOf(len).getBytes();

			// Twice the raw length is held while the buffer and its decoded stream exist; it is
			// given back by addFreeBytes(reserved) once parsing succeeds.
			int reserved = len*2;
			MemoryBudget.reserve(reserved);
			
			
			// 读取数据
			byte buf[] = new byte[len];
			dis.readFully(buf);
			dis.close();

			Util.xorBytes(buf, key);
			dis = new DataInputStream( new ByteArrayInputStream(buf) );

			// 读取字符串表
			int size = 0;
			int alloc = 0;
			
			// Counts are signed shorts, so a section holds at most 32767 entries; a larger count
			// reads as negative and the allocation fails.
			String fnames[] = new String[dis.readShort()];
			for(int i=0; i<fnames.length; i++) {
				String name = dis.readUTF();
				fnames[i] = name;
				
				alloc = name.length()*2 + 40; // 加上对象开销
				// E.g. a 4-character name is charged 4*2+40 = 48 bytes.
				size += alloc;
				
				MemoryBudget.reserve(alloc);
			}
			
			// 读取名称表
			String vnames[] = new String[dis.readShort()];
			for(int i=0; i<vnames.length; i++) {
				String name = dis.readUTF();
				vnames[i] = name;
				
				alloc = name.length()*2 + 40;
				size += alloc;
				
				MemoryBudget.reserve(alloc);
			}

			

			// 按索引引用名称表的字符串表
			String stringTables[][] = new String[dis.readShort()][];
			for(int i=0; i<stringTables.length; i++) {
				int tableSize = dis.readShort();
				
				// Two bytes are charged per reference only; the referenced strings were already
				// charged in the name pool.
				alloc = tableSize*2;
				size += alloc;
				
				MemoryBudget.reserve(alloc);
				
				String table[] = new String[tableSize];
				for (int j=0; j<table.length; j++) {
					// Each entry is a short index into vnames; an index outside the pool throws
					// and aborts the load.
					table[j] = vnames[dis.readShort()];
				}
				stringTables[i] = table;
			}

			// 整数表
			int intTables[][] = new int[dis.readShort()][];
			for (int i=0; i<intTables.length; i++) {
				int tableSize = dis.readShort();
				
				alloc = tableSize*4;
				size += alloc;
				
				MemoryBudget.reserve(alloc);
				
				int table[] = new int[tableSize];
				for (int j=0; j<table.length; j++) {
					table[j] = dis.readInt();
				}
				intTables[i] = table;
			}

			// 短整数表
			short shortTables[][] = new short[dis.readShort()][];
			for(int i=0; i<shortTables.length; i++) {
				int tableSize = dis.readShort();
				
				alloc = tableSize*2;
				size += alloc;
				
				MemoryBudget.reserve(alloc);
				
				short table[] = new short[tableSize];
				for (int j=0; j<table.length; j++) {
					table[j] = dis.readShort();
				}
				shortTables[i] = table;
			}

			
			
			dis.close();
			

			data.functionNames = fnames;
			data.stringTables = stringTables;
			data.intTables = intTables;
			data.shortTables = shortTables;
			data.path = file;
			// size equals the sum of the per-section reservations, so evicting this entry credits
			// back exactly what parsing reserved.
			data.size = size;

			MemoryBudget.addFreeBytes(reserved);
			System.gc();
		}
		catch (Exception ex) {
			// Any failure, whether I/O or format, is rethrown as EngineException code 1 naming the
			// file.
			try {
				dis.close();
			} catch (Exception ignored) {
			}
			throw new EngineException(1, "Don't load "+file);
		}
		
		return data;
	}
	
	

	
	
	
	public String functionNames[];
	public String stringTables[][];
	public int intTables[][];
	public short shortTables[][];
	private String path;
	private int size;
	
	
	
	
	
	
	@Override
	public final int size() {
		return size;
	}
	
	@Override
	public final boolean equals(Object object) {
		// The path is compared with the argument, so a ScriptData compares equal to the path
		// String it was loaded from.
		return this.path.equals(object);
	}
	
	@Override
	public final boolean isValid() {
		// The entry can be evicted only while ScriptRunner2.isScriptLoaded(path) is false.
		return ScriptRunner2.isScriptLoaded(path) == false;
	}
	
	@Override
	public final void release() {
		// release zeroes size, so a caller that credits memory must read size first.
		functionNames = null;
		stringTables = null;
		intTables = null;
		shortTables = null;
		size = 0;
	}
}
