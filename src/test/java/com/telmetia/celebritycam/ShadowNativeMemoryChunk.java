/*
 * Backs each native allocation with a Java array in a sorted map, keyed by an assigned start
 * address. Every read or write finds its block with floorEntry, the block starting at or below the
 * address, and uses the difference between the two addresses as the array offset. Addresses come
 * from a counter that starts at 1L << 32 and only grows. The map and the counter are shared, so
 * every method is synchronized on the class.
 */
package com.telmetia.celebritycam;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco keeps fetched image bytes in native memory through its imagepipeline library, which the
 * host does not have (SoLoader is in test mode, ShadowSoLoader): here the memory is Java arrays.
 * Registered for every test in robolectric.properties.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<>();
    private static long next = 1L << 32;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        // The added 8 moves the counter forward even for a size-0 block, so no two live blocks
        // share a key. For example, allocating 100 at 4294967296 moves next to 4294967404.
        next += size + 8;
        MEMORY.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        MEMORY.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = MEMORY.floorEntry(address);
        System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = MEMORY.floorEntry(address);
        System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long destination, long source, int count) {
        // Copying through a temporary array means overlapping source and destination ranges come
        // out as if the whole source were read before anything was written.
        byte[] bytes = new byte[count];
        nativeCopyToByteArray(source, bytes, 0, count);
        nativeCopyFromByteArray(destination, bytes, 0, count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> block = MEMORY.floorEntry(address);
        return block.getValue()[(int) (address - block.getKey())];
    }
}
