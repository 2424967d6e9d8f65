package engine;

import app.util.ObjectVector;
import engine.runtime.CacheRegistry;

/**
 * Tracks engine memory budget and cache trimming.
 */
public final class MemoryBudget {
    private static ObjectVector entries = new ObjectVector();
    // Negative until initialized; a negative budget never triggers eviction.
    private static int freeBytes = -1;

    /** Initializes the engine memory budget from config. */
    public static void init(){
        // Config values are in kilobytes: BasicMemory 2048 and KeepMemory 512 give 1572864 bytes.
        freeBytes =1024 * (GlobalVars.getInt("BasicMemory")-GlobalVars.getInt("KeepMemory"));
    }

    /** Reserves memory from the engine budget. */
    public static synchronized void reserve(int bytes) {
        // A negative total means init has not run. Reservations are then just subtracted, and init
        // later overwrites the total.
        if(freeBytes > bytes || freeBytes < 0)
        {
            freeBytes -= bytes;
        }
        else
        {
            // May throw EngineException when nothing is left to evict.
            evict(bytes, true);
            freeBytes -= bytes;
        }
    }

    /** Evicts tracked cache resources to free the requested bytes. */
    private static void evict(int bytes, boolean isRequired) {
        do {
            int previousSize = 0;
            int largestSize = 0;
            CacheRegistry largest = null;
            // Picks the registry with the largest totalSize, keeping the earlier one on ties.
            // Empty registries are never picked.
            for(int index = 0; index < entries.size(); index++)  {
                CacheRegistry entry = (CacheRegistry)entries.elementAt(index);
                int size = entry.totalSize();
                if(size > largestSize)  {
                    previousSize = largestSize;
                    largestSize = size;
                    largest = entry;
                }
            }

            if(largest == null)  {
                if(isRequired) {
                    throw new EngineException(4, "Need " + bytes + " Free:" + freeBytes);
                }
                break;
            }
            largest.evict(Math.min(bytes - freeBytes, previousSize - largestSize));
        }while(freeBytes <= bytes);
    }

    /** Adds a cache controller to the budget. */
    public static void track(CacheRegistry entry)
    {
        // Repeated tracking of the same registry is ignored.
        if(entries.indexOf(entry) < 0)
            entries.addElement(entry);
    }

    /** Returns remaining free bytes in the budget. */
    public static int getFreeBytes()
    {
        return freeBytes;
    }

    /** Evicts cached resources, without failing, when the budget cannot cover the bytes. */
    public static synchronized void release(int bytes)
    {
        // An uninitialized (negative) budget never evicts.
        if(freeBytes <= bytes && freeBytes >= 0) {
            evict(bytes, false);
        }
    }

    /** Returns reserved memory to the free total. */
    public static synchronized void addFreeBytes(int bytes)
    {
        freeBytes += bytes;
    }
}
