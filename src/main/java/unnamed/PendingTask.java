package unnamed;

public class PendingTask {
    public void cancel() {
    }
}
