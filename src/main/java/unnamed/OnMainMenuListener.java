/*
 * Receives MainMenuView's clicks, one method per menu entry, in title order.
 */
package unnamed;

public interface OnMainMenuListener {
    void startRefineTool();

    void startEnhanceTool();

    void startHeightTool();

    void startWaistTool();

    void startHipsTool();

    void startSkinColorTool();
}
