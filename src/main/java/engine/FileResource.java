package engine;

import app.util.Util;
import engine.runtime.Cacheable;
import java.io.File;

/**
 * Cache entry for a resource copied to a file.
 */
final class FileResource
    implements Cacheable
{
    /** Backing file for unpacked resources. */
    private File file;
    /** Resource path represented by this cache entry. */
    private String path;
    /** Size of the file in bytes. */
    private int length;
    /**
     * Creates a reader for the named resource.
     *
     * @param path resource path
     * @throws RuntimeException when the resource or cache file cannot be read
     */
    public FileResource(String path)
    {
        try
        {
            // Copies the resource to a file at construction. Any failure is rethrown as a
            // RuntimeException with no message or cause.
            file = Util.copyResourceToFile(path);
            this.path = path;
            length = (int)file.length();
        }
        catch(Exception ex)
        {
            throw new RuntimeException();
        }
    }

    /** Returns the backing cache file. */
    public final File getFile()
    {
        return file;
    }

    @Override
    public final int size()
    {
        return length;
    }

    @Override
    public final boolean equals(Object path)
    {
        // Compares the stored path with the argument itself. It is true for a String equal to the
        // path and false for another FileResource.
        return this.path.equals(path);
    }

    /** Always reports the resource as valid. */
    @Override
    public final boolean isValid() { return true; }

    /** Resets the recorded size to zero. */
    @Override
    public final void release()  {
        // Only the recorded size is zeroed; the file is left in place.
        length = 0;
    }
}
