/*
 * Draws a clickable button from up to three images (normal, hover, pressed) painted on a canvas.
 * If no normal image is given, it falls back to a child text Button instead. The mode is fixed at
 * construction. In text mode the enable, size and listener methods go to the text button; in image
 * mode the hover, press and paint listeners change and draw currentImage.
 */
package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ImageButton extends Canvas {
	/**
	 * Image shown when the button is idle and the one the hover and press listeners return to.
	 */
	Image normalImage;

	Image pressedImage;

	Image hoverImage;

	// either normalImage hoverImage or pressedImage
	Image currentImage;

	/**
	 * Non-null only in text mode; each override below tests it to choose which widget to act on.
	 */
	private Button textButton = null;

	public ImageButton(Composite parent, Image normalImage, Image pressedImage,
			Image hoverImage, String title) {

		super(parent, SWT.NONE);

		this.normalImage = normalImage;
		this.pressedImage = pressedImage;
		this.hoverImage = hoverImage;

		this.currentImage = this.normalImage;

		// A null normal image selects text mode; no paint or mouse listeners are added, so the
		// image fields are not drawn.
		if (this.currentImage == null) {
			this.setLayout(new RowLayout());

			textButton = new Button(this, SWT.NONE);
			textButton.setText(title);

			Point size = textButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);

			this.setSize(size.x, size.y);

		} else {
			// In image mode the canvas takes the exact size of the normal image.
			this.setSize(currentImage.getBounds().width,
					currentImage.getBounds().height);

			addPaintListener(new ImagePaintListener(this));
			addMouseTrackListener(new ButtonHoverListener(this));
			addMouseListener(new ButtonPressListener(this));

		}

	}

	/**
	 * In text mode only the inner button is disabled and the canvas stays enabled.
	 */
	public final void setEnabled(boolean enabled) {
		if (textButton != null) {
			textButton.setEnabled(enabled);
		} else {
			super.setEnabled(enabled);
		}
	}

	public final Point computeSize(int wHint, int hHint, boolean changed) {
		int w = 0;
		int h = 0;

		if (currentImage != null) {
			Rectangle bounds = currentImage.getBounds();
			w = bounds.width;
			h = bounds.height;
		} else if (textButton != null) {
			return textButton.computeSize(wHint, hHint, changed);
		}

		// Size follows the current image, e.g. a 32x24 image gives 32x26; text mode gives the
		// text button's size.
		return new Point(w, h + 2); // Adding 2 to offset the bottom border.
	}

	/**
	 * @param hoverImage
	 *            The hoverImage to set.
	 */
	public final void setHoverImage(Image hoverImage) {
		this.hoverImage = hoverImage;
	}

	/**
	 * @param normalImage
	 *            The normalImage to set.
	 */
	public final void setNormalImage(Image normalImage, String title) {

		// The title is used only in text mode; in image mode it is ignored.
		if (textButton != null) {
			textButton.setText(title);
		}

		this.normalImage = normalImage;
		// Shows the new normal image at once, replacing any hover or pressed image that was
		// current.
		this.currentImage = this.normalImage;
	}

	/**
	 * @param pressedImage
	 *            The pressedImage to set.
	 */
	public final void setPressedImage(Image pressedImage) {
		this.pressedImage = pressedImage;
	}

	public final void refresh() {
		// update handles pending paints first, then redraw queues a full repaint with the new
		// image.
		update();
		redraw();

	}

	/**
	 * Callers register MouseDown listeners here, so in text mode they go to the real button rather
	 * than the canvas.
	 */
	public final void addListener(int eventType, Listener listener) {
		if (textButton != null) {
			textButton.addListener(eventType, listener);
		} else {
			super.addListener(eventType, listener);
		}
	}

	public final void removeListener(int eventType, Listener listener) {
		if (textButton != null) {
			textButton.removeListener(eventType, listener);
		} else {
			super.removeListener(eventType, listener);
		}
	}

	public final void notifyListeners(int eventType, Event event) {
		if (textButton != null) {
			textButton.notifyListeners(eventType, event);
		} else {
			super.notifyListeners(eventType, event);
		}
	}

	/**
	 * Returns the listeners of whichever widget addListener used, so removing them in a loop works
	 * in both modes.
	 */
	public final Listener[] getListeners(int eventType) {
		if (textButton != null) {
			return textButton.getListeners(eventType);
		} else {
			return super.getListeners(eventType);
		}
	}

}
