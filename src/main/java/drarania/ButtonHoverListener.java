/*
 * Swaps an ImageButton's current image on mouse enter and exit, then asks for a repaint so its
 * paint listener draws the new image.
 */
package drarania;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

final class ButtonHoverListener extends MouseTrackAdapter {

	private ImageButton canvas;

	ButtonHoverListener(ImageButton canvas) {
		super();
		this.canvas = canvas;
	}

	public final void mouseEnter(MouseEvent e) {
		// A disabled button ignores entering, but leaving always restores the normal image, so a
		// button disabled while hovered still resets.
		if (!canvas.isEnabled()) {
			return;
		}

		if (canvas.hoverImage != null) {
			canvas.currentImage = canvas.hoverImage;
		}
		canvas.redraw();
	}

	public final void mouseExit(MouseEvent e) {
		if (canvas.normalImage != null) {
			canvas.currentImage = canvas.normalImage;
		}
		canvas.redraw();
	}
}
