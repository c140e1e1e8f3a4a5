/*
 * Checks that BufferPool hands out at most five 0xFFFF-byte buffers, so a sixth acquire throws. A
 * released buffer comes back on the next acquire, and clear discards pooled buffers so a new one
 * is allocated.
 */
package jp.co.gu3.dlkit;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BufferPoolTest {
    @Test
    public void fiveBuffersUntilReleasedOrCleared() throws Exception {
        // The pool is static, so it is cleared before counting.
        BufferPool.clear();
        Set<byte[]> taken = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            byte[] buf = BufferPool.acquire();
            assertEquals(0xFFFF, buf.length);
            taken.add(buf);
        }
        assertEquals(5, taken.size());
        try {
            BufferPool.acquire();
            fail("sixth buffer");
        } catch (Exception expected) {
        }
        byte[] buf = taken.iterator().next();
        BufferPool.release(buf);
        assertSame(buf, BufferPool.acquire());
        BufferPool.clear();
        assertFalse(taken.contains(BufferPool.acquire()));
    }
}
