package agent;

public abstract class NamedTask {
    public final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public abstract void execute();
}
