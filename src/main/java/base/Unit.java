package base;

/**
 * The single "no value" value that a finished computation resumes with.
 */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
