package app.dialog;

import java.util.ArrayList;

/**
 * Simple stack.
 *  - Unlike java.util.Stack, this stack does not throw exception when pop and peek on empty stack. Instead it returnes null.
 */
public class SimpleStack<T> {
    ArrayList<T> items = new ArrayList<T>();

    public T peek() {
        if(items.size() > 0) {
            return items.get(items.size() - 1);
        } else {
            return null;
        }
    }

    public T pop() {
        if(items.size() > 0) {
            return items.remove(items.size() - 1);
        } else {
            return null;
        }
    }

    public void push(T item) {
        items.add(item);
    }
}
