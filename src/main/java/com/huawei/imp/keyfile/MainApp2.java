/*
 * Opens the license.ke window and passes it to SwingConsole.run with a 300 by 200 size and a true
 * flag.
 */
package com.huawei.imp.keyfile;

import com.huawei.imp.keyfile.frame.MainFrame2;
import com.huawei.imp.keyfile.frame.SwingConsole;

import javax.swing.JFrame;

/** 说明：license.ke生成窗口的入口*/
public class MainApp2 {
	public static void main(String[] args) {
		JFrame frame = new MainFrame2("密钥文件生成器");
		SwingConsole.run(frame, 300, 200, true);
	}
}
