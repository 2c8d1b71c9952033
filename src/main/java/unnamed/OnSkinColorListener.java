/*
 * Receives the colour of the swatch tapped in SkinColorView.
 */
package unnamed;

public interface OnSkinColorListener {
    void setSkinColor(int color);
}
