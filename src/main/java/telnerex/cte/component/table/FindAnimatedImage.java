/*
 * Paints a searching overlay on top of an NTable: a raised box, centred on the table, that holds
 * the label text and a loading icon. paint and update both go straight to paintComponent, which
 * recomputes the centre on every repaint; start and stop do nothing.
 */
package telnerex.cte.component.table;

import telnerex.cte.CteStringBank;
import telnerex.cte.util.Application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FindAnimatedImage extends JComponent {

	/**
	 * Centre of the result table in this component's coordinates, reset on each paint.
	 */
	int x, y;

	private NTable resultTable;

	JLabel searchLB = new JLabel(CteStringBank.Searching.getI18n());

	ImageIcon icon = Application.instance().getIconSource().getIcon(
			"LoadingDotsInGreen");

	Dimension searchLBDimensions = new Dimension();

	@Override
	public void update(Graphics _g) {
		paintComponent(_g);
	}

	public void start() {
	}

	public void stop() {
	}

	@Override
	public void paint(Graphics _g) {
		update(_g);
	}

	/**
	 * Stops, clears the table and drops the reference; paintComponent reads resultTable, so the
	 * overlay must not be painted after this call.
	 */
	public void clear() {
		this.stop();
		resultTable.clearup();
		resultTable = null;
	}

	/**
	 * Draws the searching text with the loading icon in a raised box centred
	 * over the result table.
	 */
	@Override
	public void paintComponent(Graphics _g) {
		_g.setColor(Color.GRAY);
		Rectangle r = resultTable.getBounds();
		// The centre is taken in the table's own coordinates and then converted, so for a 400 by
		// 200 table the point (200, 100) is mapped into this overlay.
		Point p = new Point(r.width / 2, r.height / 2);
		Point p1 = SwingUtilities.convertPoint(resultTable, p, this);
		x = p1.x;
		y = p1.y;

		searchLBDimensions = searchLB.getUI().getPreferredSize(searchLB);

		int startX = x - searchLBDimensions.width / 2;
		int startY = y - searchLBDimensions.height / 2;

		icon.paintIcon(this, _g, x + searchLBDimensions.width / 2 + 5, y - 5);

		// The box starts 15 left of and 5 above the text and is the label width plus 15, the icon
		// width and 20 wide. Because the icon is drawn 5 right of the text's end, the box reaches
		// 15 past the icon.
		_g.draw3DRect(startX - 15, startY - 5, searchLBDimensions.width + 15
				+ icon.getIconWidth() + 20, searchLBDimensions.height + 20,
				true);
		Font f = new Font("Dialog", Font.PLAIN, 14);

		_g.setFont(f);

		AttributedString as = new AttributedString(searchLB.getText());
		as.addAttribute(TextAttribute.FOREGROUND, Color.black);
		as.addAttribute(TextAttribute.FONT, f);
		_g.drawString(as.getIterator(), startX, y + 14);
		super.paintComponent(_g);

	}

	public FindAnimatedImage(NTable resultTable) {
		super();
		this.resultTable = resultTable;
		searchLB.setFont(new Font("Dialog", Font.PLAIN, 14));
		searchLB.setHorizontalTextPosition(SwingConstants.LEADING);

	}

	public FindAnimatedImage(NTable resultTable, String searchingString) {
		super();
		this.resultTable = resultTable;
		// A null string keeps the default localized searching label.
		if (searchingString != null)
			searchLB = new JLabel(searchingString);
		searchLB.setFont(new Font("Dialog", Font.PLAIN, 14));
		searchLB.setHorizontalTextPosition(SwingConstants.LEADING);
	}
}
