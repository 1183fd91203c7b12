/*
 * Stores triples of ints in three parallel arrays that share one cursor, writeIndex; push and next
 * both advance it and wrap it at capacity. push writes a triple at the cursor. next returns the
 * second value there and adds one to readCount, which starts at -1. getWindow walks firstValues
 * backwards from the cursor and fills steps beyond readCount with defaultValue.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

class TripleRingBuffer {

    private final int capacity;
    private int[] firstValues;
    private int[] secondValues;
    private int[] thirdValues;
    private int writeIndex;
    private int readCount;
    private int defaultValue;
    private boolean interleaved;

    TripleRingBuffer(int capacity, boolean interleaved) {
        this.interleaved = interleaved;
        // Interleaved mode doubles the storage, and getWindow then keeps only every other step, so
        // the window length equals the requested capacity.
        if (this.interleaved)
            this.capacity = capacity * 2;
        else
            this.capacity = capacity;
        firstValues = new int[this.capacity];
        secondValues = new int[this.capacity];
        thirdValues = new int[this.capacity];
        writeIndex = 0;
        readCount = -1;
        defaultValue = -1;
    }

    /**
     * defaultValue and stored values are kept.
     */
    public void reset() {
        writeIndex = 0;
        readCount = -1;
    }

    int getLastIndex() {
        return readCount;
    }

    int getCapacity() {
        return this.capacity;
    }

    /**
     * Example, not interleaved, with capacity 4, writeIndex 2 and readCount 1: the window is
     * firstValues[2], firstValues[1], default, default. Interleaved mode uses only odd steps back,
     * starting from the most recently written slot.
     */
    int[] getWindow() {
        if (interleaved) {
            int windowIndex = 0;
            int[] window = new int[capacity / 2];
            try {
                for (int i = 0; i < capacity; ++i) {
                    if (i % 2 == 1) {
                        if (i <= readCount)
                            window[windowIndex++] = firstValues[((writeIndex - i + capacity) % capacity)];
                        else
                            window[windowIndex++] = defaultValue;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return window;
        } else {
            int windowIndex = 0;
            int[] window = new int[capacity];
            try {
                for (int i = 0; i < capacity; ++i) {
                    if (i <= readCount)
                        window[windowIndex++] = firstValues[((writeIndex - i + capacity) % capacity)];
                    else
                        window[windowIndex++] = defaultValue;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return window;
        }
    }


    int next() {
        readCount++;
        int result = secondValues[writeIndex];
        // Increment then modulo wraps the cursor: with capacity 3, index 2 becomes 0.
        writeIndex = ++writeIndex % capacity;
        return result;
    }

    int getFirst() {
        return firstValues[writeIndex];
    }

    /**
     * values needs at least three elements, and any extra are ignored. The slot at the cursor is
     * overwritten without changing readCount.
     */
    public void push(int[] values) {
        firstValues[writeIndex] = values[0];
        secondValues[writeIndex] = values[1];
        thirdValues[writeIndex] = values[2];
        writeIndex = ++writeIndex % capacity;
    }

    void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the backing array itself, so writes through it change the buffer.
     */
    int[] getSecondArray() {
        return secondValues;
    }

    int[] getThirdArray() {
        return thirdValues;
    }

    int[] getFirstArray() {
        return firstValues;
    }

}
