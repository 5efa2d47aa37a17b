/*
 * Builds a window whose text area holds free key text, which is encrypted and saved as license.ke
 * in a folder the user picks. The constructor puts a read-only path field and the save button at
 * the bottom and the text area in the centre. SaveL checks the text, opens a directory-only
 * JFileChooser, passes the text to CryptUtil's encrypt_aes and writes the returned bytes.
 * keyfileTextField carries the last written path into the next save, where it sets the chooser's
 * start folder.
 */
package com.huawei.imp.keyfile.frame;

import com.huawei.imp.keyfile.util.CryptUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainFrame2 extends JFrame {	
	private JTextField keyfileTextField = new JTextField();
	private JTextArea KeyTextArea = new JTextArea();
	//save button
	private JButton saveKeyFileButton = new JButton("生成密钥文件");
	
	public MainFrame2(String name) {
		//frame属性设置
		super(name);
		super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//frame布局设置
		
		JPanel p2 = new JPanel();
		saveKeyFileButton.addActionListener(new SaveL());
		p2.add(saveKeyFileButton);
		
		JPanel p1 = new JPanel();
		// Two rows: the path display sits above the button panel.
		p1.setLayout(new GridLayout(2, 1));
		
		keyfileTextField.setEditable(false);
		p1.add(keyfileTextField);
		
		p1.add(p2);
		
		add("South", p1); // frame默认采用BorderLayout
		
		// Three visible rows with line wrapping; the vertical scroll bar stays shown even when the
		// text fits.
		KeyTextArea.setRows(3);
		KeyTextArea.setLineWrap(true); //自动换行
		JScrollPane scroll = new JScrollPane(KeyTextArea);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		add("Center", scroll);
	}

	/**
	 * Go through the component tree and return a JTextField.
	 */
	public JTextField getFileNameTextField(Container c) {
		// Same search as in MainFrame: a direct JTextField child wins, then each Container child
		// is searched in turn, and the result is null when none exists.
		JTextField textField = null;
		int len = c.getComponentCount();

		for (int i = 0; i < len; i++) {
			Component cnt = c.getComponent(i);
			if (cnt instanceof JTextField) {
				return (JTextField) cnt;
			}

			if (cnt instanceof Container) {
				if ((textField = getFileNameTextField((Container) cnt)) != null) {
					return textField;
				}
			}
		}

		return textField;
	}

	class SaveL implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String keyInfoToSave = KeyTextArea.getText();
			// Whitespace-only text is rejected, but the untrimmed text is what gets encrypted.
			if(keyInfoToSave == null || "".equals(keyInfoToSave.trim())){
				JOptionPane.showMessageDialog(null, "密钥信息不能为空……");
				return;
			}
			// 初始化文件选择器
			JFileChooser c = new JFileChooser();
			if(keyfileTextField.getText() != null 
					&& !"".equals(keyfileTextField)){
				// Starts the chooser at the last saved path; JFileChooser uses the parent folder
				// when given a file.
				c.setCurrentDirectory(new File(keyfileTextField.getText()));
			}
			// 文件过滤器：此文件过滤器只显示key文件
			FileNameExtensionFilter filter = new FileNameExtensionFilter("KEY file",
					"key");

			// Add filters.
			c.addChoosableFileFilter(filter);

			c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			c.setDialogTitle("请选择保存地址……");

			// Find the JTextField in the filechooser component tree.
			JTextField fileNameTextField = getFileNameTextField(c);
			// Disallow setting of selectionfrom the text field.
			fileNameTextField.setEditable(false);
			int rVal = c.showSaveDialog(MainFrame2.this);
				   if (rVal == JFileChooser.APPROVE_OPTION) {
					//创建新文件并保存信息
					File file = new File(c.getSelectedFile()
								.getAbsolutePath() + "/license.ke");
					keyfileTextField.setText(file.getPath());
					CryptUtil cru = CryptUtil.getInstance();
					byte[] content = cru.encrypt_aes(keyInfoToSave);
					//根据源文件生成密钥文件
					BufferedOutputStream outBuff = null;
					FileOutputStream output = null;
					try {
						output = new FileOutputStream(file);
						outBuff = new BufferedOutputStream(output);
						
						try {
							outBuff.write(content, 0, content.length);
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						try {
							// Flushing moves the buffered bytes into the file before both streams
							// are closed.
							outBuff.flush();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
						try {
							outBuff.close();
							output.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				}			
		}
	}	
}
