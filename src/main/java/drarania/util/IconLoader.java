package drarania.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import drarania.util.messages.LocaleBundles;
import drarania.util.messages.Localizer;

/**
 * The application's resources: images from a folder on the classpath, and the localized texts.
 */
public final class IconLoader {

	private static final Logger log = Logger.getInstance();

	private Display display;
	private boolean cache;
	private String resourceFolder = "";
	private Localizer localizer;
	private Map images = new HashMap();

	/**
	 * @param cache keep each loaded image, so that it is loaded once and freed by dispose()
	 */
	public IconLoader(Display display, boolean cache) {
		this.display = display;
		this.cache = cache;
	}

	public final void setResourceFolder(String folder) {
		this.resourceFolder = folder;
	}

	public final void setLocalizer(Localizer localizer) {
		this.localizer = localizer;
	}

	public final LocaleBundles getLocaleBundles() {
		return localizer.getBundles();
	}

	/**
	 * @return the image <name>.png from the resource folder, or null if there is none
	 */
	public final synchronized Image getImage(String name) {
		Image image = (Image) images.get(name);
		if (image != null) {
			return image;
		}
		InputStream in = IconLoader.class.getResourceAsStream("/" + resourceFolder + "/" + name + ".png");
		if (in == null) {
			return null;
		}
		try {
			image = new Image(display, in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				log.logThrowable(e);
			}
		}
		if (cache) {
			images.put(name, image);
		}
		return image;
	}

	/**
	 * @return a blank image of the given size
	 */
	public static Image createImage(Display display, int width, int height) {
		return new Image(display, width, height);
	}

	public static Image createPlaceholderImage(Display display, int width, int height) {
		return createImage(display, width, height);
	}

	public final synchronized void dispose() {
		for (Iterator i = images.values().iterator(); i.hasNext(); ) {
			((Image) i.next()).dispose();
		}
		images.clear();
	}
}
