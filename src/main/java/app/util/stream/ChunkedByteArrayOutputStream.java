/*
 * In-memory OutputStream that keeps written bytes in a list of separately allocated chunks instead
 * of one array that is copied whenever it grows. Writes fill the current chunk and call
 * allocateChunk when it runs out, and toByteArray joins the chunks into one exact-length array.
 * The write methods and toByteArray lock on the instance, so count, chunkStart and currentChunk
 * change together.
 */
package app.util.stream;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChunkedByteArrayOutputStream extends OutputStream {

    private static final byte[] EMPTY = new byte[0];

    private final List chunks = new ArrayList();
    /**
     * Total bytes written; count - chunkStart is the write position inside currentChunk.
     */
    private int count;
    private int chunkIndex;
    private byte[] currentChunk;
    /**
     * Number of bytes held by all chunks before currentChunk.
     */
    private int chunkStart;

    public ChunkedByteArrayOutputStream() {
        this(1024);
    }

    private ChunkedByteArrayOutputStream(int size) {
        synchronized (this) {
            allocateChunk(size);
        }
    }

    private void allocateChunk(int minSize) {
        if (this.chunkIndex < this.chunks.size() - 1) {
            this.chunkStart += this.currentChunk.length;
            this.chunkIndex += 1;
            this.currentChunk = ((byte[]) this.chunks.get(this.chunkIndex));
            return;
        }

        int newSize;

        if (this.currentChunk == null) {
            newSize = minSize;
            this.chunkStart = 0;
        } else {
            // Doubles the chunk size, or grows enough to reach minSize. For example, writing 1500
            // bytes to a fresh stream fills the 1024-byte first chunk, then allocateChunk(1500)
            // makes max(2048, 1500) = 2048 bytes and chunkStart becomes 1024.
            newSize = Math.max(this.currentChunk.length << 1, minSize - this.chunkStart);
            this.chunkStart += this.currentChunk.length;
        }

        this.chunkIndex += 1;
        this.currentChunk = new byte[newSize];
        this.chunks.add(this.currentChunk);
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        // The off + len < 0 test catches int overflow of the sum.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length
                || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return;
        }

        synchronized (this) {
            int newCount = this.count + len;
            int remaining = len;
            int inBufferPos = this.count - this.chunkStart;
            while (remaining > 0) {
                int part = Math.min(remaining, this.currentChunk.length
                        - inBufferPos);
                System.arraycopy(b, off + len - remaining, this.currentChunk,
                        inBufferPos, part);
                remaining -= part;
                if (remaining > 0) {
                    allocateChunk(newCount);
                    inBufferPos = 0;
                }
            }
            this.count = newCount;
        }
    }

    @Override
    public final synchronized void write(int b) {
        int inBufferPos = this.count - this.chunkStart;
        if (inBufferPos == this.currentChunk.length) {
            allocateChunk(this.count + 1);
            inBufferPos = 0;
        }
        this.currentChunk[inBufferPos] = ((byte) b);
        this.count += 1;
    }

    /**
     * Closing does nothing, so the stream stays writable and readable afterwards.
     */
    @Override
    public final void close() {
    }

    public final synchronized byte[] toByteArray() {
        int remaining = this.count;
        // An empty stream returns the shared EMPTY array, the same instance every time.
        if (remaining == 0) {
            return EMPTY;
        }
        byte[] newbuf = new byte[remaining];
        int pos = 0;
        for (Iterator it = this.chunks.iterator(); it.hasNext();) {
            byte[] buf = (byte[]) it.next();
            // Chunks are only added once the current one is full, so only the last chunk is cut
            // short to the bytes actually written.
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newbuf, pos, c);
            pos += c;
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }
        return newbuf;
    }

    @Override
    public final String toString() {
        return new String(toByteArray());
    }
}
