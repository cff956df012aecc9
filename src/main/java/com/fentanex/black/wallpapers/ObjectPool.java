/*
 * Pools reusable objects by integer index, building them lazily with create() and passing
 * displaced ones to release(). On first use ensureCapacity chooses one of two layouts: a direct
 * array indexed by idx, or a slot table where idx lands in slot idx modulo its length and
 * positions records which index each slot holds. get calls ensureCapacity before every lookup and
 * picks the layout by comparing the array length with size.
 */
package com.fentanex.black.wallpapers;

import java.util.Arrays;

public abstract class ObjectPool<E> {
    private int chunkSize;
    private E[] elements;
    /**
     * Slot table only: the index each slot holds, or -1 when the slot is free; null for a direct
     * array.
     */
    private int[] positions;
    private int size;
    private int minCapacity;

    protected ObjectPool(int chunkSize, int minCapacity) {
        this.chunkSize = chunkSize;
        this.minCapacity = minCapacity;
    }

    protected abstract E[] newArray(int size);
    protected abstract E create();
    protected abstract void release(E element);

    public final void ensureCapacity(int capacity, int newSize) {
        if (this.elements != null && capacity > this.elements.length) {
            // Next multiple of chunkSize above capacity: with chunkSize 8, capacity 10 gives 16
            // and capacity 16 gives 24.
            int newCapacity = (capacity / this.chunkSize + 1) * this.chunkSize;
            E[] newElements;
            if (this.positions != null) {
                if (this.elements == null || this.elements.length < this.positions.length) {
                    throw new IllegalStateException("positions.length > elements.length");
                }
                newElements = newArray(newCapacity);
                int[] newPositions = new int[newCapacity];
                Arrays.fill(newPositions, -1);
                for (int i = 0; i < this.positions.length; i++) {
                    int position = this.positions[i];
                    if (position != -1) {
                        // Held slots are re-placed by the new length, so index 13 moves from slot
                        // 5 of 8 to slot 13 of 16; objects left in free slots are released instead
                        // of kept.
                        int newIndex = position % newCapacity;
                        newElements[newIndex] = elements[i];
                        newPositions[newIndex] = position;
                    } else {
                        E value = elements[i];
                        if (value != null) {
                            release(value);
                        }
                    }
                }
                elements = newElements;
                this.positions = newPositions;
            } else if (elements != null) {
                newElements = newArray(newCapacity);
                System.arraycopy(elements, 0, newElements, 0, elements.length);
                elements = newElements;
            }
        }
        if (elements == null) {
            // A direct array of at least newSize entries when newSize fits within capacity or
            // minCapacity; otherwise a slot table of at least chunkSize entries.
            if (newSize <= Math.max(capacity, minCapacity)) {
                elements = newArray(Math.max(newSize, capacity));
                positions = null;
            } else {
                capacity = Math.max(capacity, chunkSize);
                elements = newArray(capacity);
                positions = new int[capacity];
                Arrays.fill(positions, -1);
            }
        }
        size = newSize;
    }

    public final E get(int idx) {
        int capacity = this.elements != null ? this.elements.length : this.chunkSize;
        ensureCapacity(capacity, this.size);
        if (this.elements != null) {
            if (this.elements.length >= this.size) {
                if (this.elements[idx] == null) {
                    this.elements[idx] = create();
                }
                return this.elements[idx];
            } else {
                int slot = idx % this.elements.length;
                if (this.elements[slot] != null) {
                    // An occupied slot is released and its object reused unless it already holds
                    // idx: with 8 slots, get(13) releases slot 5's object and hands that same
                    // object out for 13.
                    if (this.positions == null || this.positions[slot] != idx) {
                        release(this.elements[slot]);
                    }
                } else {
                    this.elements[slot] = create();
                }
                if (this.positions != null) {
                    this.positions[slot] = idx;
                }
                return this.elements[slot];
            }
        }
        return null;
    }
}
