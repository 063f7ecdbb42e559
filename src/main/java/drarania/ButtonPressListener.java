/*
 * Shows the pressed image while the mouse button is held on an ImageButton and brings back the
 * normal image on release.
 */
package drarania;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class ButtonPressListener extends MouseAdapter {

	private ImageButton canvas;

	ButtonPressListener(ImageButton canvas) {
		super();
		this.canvas = canvas;
	}

	public final void mouseDown(MouseEvent e) {

		if (!canvas.isEnabled()) {
			return;
		}

		if (canvas.pressedImage != null) {
			canvas.currentImage = canvas.pressedImage;
		}
		canvas.redraw();
	}

	public final void mouseUp(MouseEvent e) {
		// Release restores the normal image, not the hover image, even while the pointer is still
		// over the button and even when it is disabled.
		if (canvas.normalImage != null) {
			canvas.currentImage = canvas.normalImage;
		}
		canvas.redraw();

	}
}
