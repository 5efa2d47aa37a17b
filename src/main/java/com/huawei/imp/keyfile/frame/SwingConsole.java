/*
 * Shows a frame on the Swing event thread with a given size and resize setting, centred on the
 * screen's centre point.
 */
package com.huawei.imp.keyfile.frame;

import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SwingConsole {
	public static void run(final JFrame f, final int width, final int height,
			final boolean canChangeSize) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				f.setSize(width, height);
				f.setResizable(canChangeSize);
				show(f);
			}
		});
	}

	private static void show(JFrame f) {
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		
		Point point = ge.getCenterPoint();
		// For a centre of 960,540 and a 300 by 200 frame, x is 810 and y is 440; setSize runs
		// first so these widths are known.
		int x = (int)point.getX() - f.getWidth() / 2; //程序居中显示
		int y = (int)point.getY() - f.getHeight() / 2;
		
		f.setLocation(x, y);
		f.setVisible(true);
	}
}
