package work;

/**
 * One piece of scheduled work: its id and how many times it has been replaced.
 */
public final class WorkSpec {
    public final String id;
    public final int generation;

    public WorkSpec(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}
