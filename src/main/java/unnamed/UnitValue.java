package unnamed;

/** The value of a call that returns nothing, told apart from a caught failure. */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {}
}
