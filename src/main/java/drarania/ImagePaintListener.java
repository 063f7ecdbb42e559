/*
 * Paints an ImageButton by drawing its current image at the canvas origin whenever the canvas
 * needs repainting.
 */
package drarania;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

final class ImagePaintListener implements PaintListener {

	private ImageButton button;

	ImagePaintListener(ImageButton button) {
		this.button = button;
	}

	public final void paintControl(PaintEvent event) {
		event.gc.drawImage(this.button.currentImage, 0, 0);
	}
}
