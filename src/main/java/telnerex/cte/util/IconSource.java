package telnerex.cte.util;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Where the library takes its icons from, by name (e.g. "hourGlass16", "Progress-Blue"). The host
 * program sets one through Application.setIconSource.
 */
public interface IconSource {

	ImageIcon getIcon(String name);

	Image getImage(String name);
}
