/*
 * Moves the borderless main shell by dragging and paints its background. A left press stores the
 * pointer's offset inside the widget, each move with the left button held puts the shell at the
 * pointer minus that offset, and Paint draws the image at its data origin.
 */
package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class ShellDragListener implements Listener {

	private int dragStartX;
	private int dragStartY;
	private Shell shell;
	private Image image;
	private ImageData imageData;
	
	ShellDragListener(MainWindow mainWindow, Shell shell, Image mainImage,
			ImageData imageData) {
		this.shell = shell;
		this.image = mainImage;
		this.imageData = imageData;
	}

	public final void handleEvent (Event e) {
		if ((e.type == SWT.MouseDown) && (e.button == 1)) {
			this.dragStartX = e.x;
			this.dragStartY = e.y;
		}
		
		if ((e.type == SWT.MouseMove) && (0 != (e.stateMask & SWT.BUTTON1))) {
			Point p = this.shell.toDisplay(e.x, e.y);
			// Pressing at 40,10 and then reaching display point 500,300 puts the shell at 460,290.
			p.x -= this.dragStartX;
			p.y -= this.dragStartY;
			this.shell.setLocation(p);			
		}
		
		if (e.type == SWT.Paint) {
			e.gc.drawImage(this.image, this.imageData.x, this.imageData.y);
		}
	}
}
