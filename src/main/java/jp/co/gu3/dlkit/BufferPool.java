/*
 * Lends out 65535-byte buffers from a fixed set of five slots, which are filled on the first
 * acquire. acquire takes the first filled slot and empties it, and release puts a buffer into the
 * first empty slot. clear drops the whole pool, so the next acquire builds fresh buffers.
 */
package jp.co.gu3.dlkit;

final class BufferPool
{
    static byte[][] buffers;
    
    public static void release(byte[] p)
    {
        for (int i = 0; i < buffers.length; i++)
        {
            if (buffers[i] == null)
            {
                buffers[i] = p;
                break;
            }
        }
    }
    
    public static byte[] acquire() throws Exception
    {
        if (buffers == null)
        {
            buffers = new byte[5][];
            for (int i = 0; i < buffers.length; i++)
            {
                buffers[i] = new byte[0xFFFF];
            }
        }
        
        for (int i = 0; i < buffers.length; i++)
        {
            if (buffers[i] != null)
            {
                byte[] buf = buffers[i];
                buffers[i] = null;
                return buf;
            }
        }
        
        // Thrown when all five buffers are out; acquire does not wait.
        throw new Exception();
    }
    
    public static void clear()
    {
        buffers = null;
    }
}
