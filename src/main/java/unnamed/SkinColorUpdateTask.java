package unnamed;

public class SkinColorUpdateTask implements Runnable {
    public SkinColorTool tool;

    public SkinColorUpdateTask(SkinColorTool tool) {
        this.tool = tool;
    }

    @Override
    public void run() {
    }
}
