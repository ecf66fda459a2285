package unnamed;

/**
 * A task handed to the worker thread; the worker calls execute() on it.
 */
public interface Callback {
    /**
     * Called on the worker thread, so blocking server requests belong here.
     */
    public void execute();
}
