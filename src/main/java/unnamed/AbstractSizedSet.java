/*
 * Raw set base class whose final size() always hands the count to the abstract computeSize() that
 * subclasses supply.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class AbstractSizedSet extends AbstractSet implements Set {

  public AbstractSizedSet() {}

  public AbstractSizedSet(int unused) {}

  @Override
  public final int size() {
    return computeSize();
  }

  public abstract int computeSize();
}
