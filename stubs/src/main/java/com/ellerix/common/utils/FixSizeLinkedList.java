package com.ellerix.common.utils;

import java.util.LinkedList;

/**
 * Stand-in for the platform's shared bounded list: adding beyond the capacity drops the oldest element.
 */
public class FixSizeLinkedList<T> extends LinkedList<T> {

    private static final int DEFAULT_CAPACITY = 10;

    private final int capacity;

    public FixSizeLinkedList() {
        this(DEFAULT_CAPACITY);
    }

    public FixSizeLinkedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(T element) {
        while (size() >= capacity) {
            removeFirst();
        }
        return super.add(element);
    }
}
