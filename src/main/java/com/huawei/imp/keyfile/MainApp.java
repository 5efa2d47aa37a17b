/*
 * Starts the program by opening the key file generator frame at 300 by 200 pixels, resizable.
 */
package com.huawei.imp.keyfile;

import com.huawei.imp.keyfile.frame.MainFrame;
import com.huawei.imp.keyfile.frame.SwingConsole;

import javax.swing.JFrame;

/** 说明：主程序入口*/
public class MainApp { 
	public static void main(String[] args) {		
		JFrame frame = new MainFrame("密钥文件生成器");		
		SwingConsole.run(frame, 300, 200, true);
	}
}
