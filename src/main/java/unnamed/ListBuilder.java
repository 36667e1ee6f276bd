/*
 * A list backed by an ArrayList. AbstractList's add and addAll both go through add(int, Object),
 * which throws UnsupportedOperationException once readOnly is set.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;

/** A list that is filled, then frozen by AppHelpers.buildList. */
public final class ListBuilder extends AbstractList<Object> {
    private final ArrayList<Object> items;
    /**
     * Nothing in this class sets it back to false; reads keep working after it is set.
     */
    public boolean readOnly;

    public ListBuilder(int capacity) {
        items = new ArrayList<>(capacity);
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, Object element) {
        if (readOnly) throw new UnsupportedOperationException();
        items.add(index, element);
    }
}
