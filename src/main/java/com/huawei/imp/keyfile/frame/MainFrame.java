/*
 * Builds a window that collects a user name and an expiry date, then writes an encrypted key file
 * into a folder the user picks. The constructor lays out the fields and wires the button to SaveL.
 * SaveL validates the input, builds the file name, asks for a directory and writes the bytes
 * returned by CryptUtil's encrypt_aes. keyfileTextField is shared state: SaveL fills it with the
 * written path and reads it back as the chooser's start folder on the next save.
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
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainFrame extends JFrame {
	//用户名
	private JTextField userNameTextField = new JTextField();
	//有效期
	private DateChooser dateChooser = new DateChooser(this, "yyyyMMdd");
	//密钥文件保存地址
	private JTextField keyfileTextField = new JTextField();
	//save button
	private JButton saveKeyFileButton = new JButton("生成密钥文件");
	
	public MainFrame(String name) {
		//frame属性设置
		super(name);
		// EXIT_ON_CLOSE ends the whole JVM when this window closes.
		super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//frame布局设置
		JPanel p1 = new JPanel();
		JLabel jLabelName = new JLabel("使用者姓名：");
		p1.add(jLabelName);
		userNameTextField.setEditable(true);
		userNameTextField.setColumns(16);
		p1.add(userNameTextField);

		JPanel p2 = new JPanel();
		JLabel jLabelInvalDate = new JLabel("有效期：");
		p2.add(jLabelInvalDate);
		p2.add(dateChooser);

		JPanel p3 = new JPanel();
		JLabel jLabelKeyFileText = new JLabel("保存地址：");
		p3.add(jLabelKeyFileText);
		keyfileTextField.setEditable(false);
		keyfileTextField.setColumns(17);
		p3.add(keyfileTextField);
		
		JPanel p4 = new JPanel();
		// Three rows of one column stack the name, date and path rows so they share the same
		// width.
		p4.setLayout(new GridLayout(3, 1));
		p4.add(p1);
		p4.add(p2);
		p4.add(p3);
		
		// The string is the BorderLayout constraint, putting the form at the top and the button
		// row at the bottom.
		add("North", p4); // frame默认采用BorderLayout

		JPanel p5 = new JPanel();
		saveKeyFileButton.addActionListener(new SaveL());
		p5.add(saveKeyFileButton);

		add("South", p5); // 此为BorderLayout

	}

	/**
	 * Go through the component tree and return a JTextField.
	 */
	public JTextField getFileNameTextField(Container c) {
		// Depth-first search: a direct child that is a JTextField wins before any deeper one, and
		// each Container child is searched in order; null comes back only when no text field
		// exists anywhere below c.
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
			String userName = userNameTextField.getText();
			String invalidDate = dateChooser.getText();
			//有两种获得时间方法：（Calendar)Calendar.getInstance().getTimeInMillis()； 和 System.currentTimeMillis()
			String createDate = String.valueOf(System.currentTimeMillis());
			// Checks run name first, then date, and any failure shows a message and returns before
			// a chooser opens. The underscore ban keeps the separator used in the file name below
			// out of the user name.
			if ( userName == null || "".equals(userName.trim())  || userName.indexOf("_") >=0 ) {
				JOptionPane.showMessageDialog(null, "使用者姓名不能为空，且名称中不能包含\"_\"字符……");
				return;
			}else if (invalidDate == null || "".equals(invalidDate.trim())) {
				JOptionPane.showMessageDialog(null, "有效期不能为空……");
				return;
			}else {
				// For user li this gives li_<millis>_<date text>.ke, where millis is the same
				// createDate that is also written into the file content.
				String fileName = 
						userName + "_" +
						createDate + "_" + 
						invalidDate + ".ke";
				//初始化文件选择器
				JFileChooser c = new JFileChooser();
				if(keyfileTextField.getText() != null 
						&& !"".equals(keyfileTextField)){
					// Reopens the chooser at the last saved path; JFileChooser uses the parent
					// folder when it is handed a file.
					c.setCurrentDirectory(new File(keyfileTextField.getText()));
				}
				//文件过滤器：此文件过滤器只显示ke文件
				FileNameExtensionFilter filter = new FileNameExtensionFilter("LICENSE file",
						"ke");

				// Add filters.
				c.addChoosableFileFilter(filter);

				// Only folders can be chosen, so getSelectedFile returns the target directory and
				// the generated name is appended to it.
				c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				c.setDialogTitle("请选择保存地址……");

				// Find the JTextField in the filechooser component tree.
				JTextField fileNameTextField = getFileNameTextField(c);
				// Disallow setting of selectionfrom the text field.
				fileNameTextField.setEditable(false);
				int rVal = c.showSaveDialog(MainFrame.this);
					   if (rVal == JFileChooser.APPROVE_OPTION) {
						//创建新文件并保存信息
						File file = new File(c.getSelectedFile()
									.getAbsolutePath() + "/" + fileName);
						keyfileTextField.setText(file.getPath());
						CryptUtil cru = CryptUtil.getInstance();
						// The content is &&name&&createDate&&invalidDate&& followed by two random
						// 36-character UUIDs, so two files differ even for equal inputs.
						String keyContent = "&&" + userName + "&&" + createDate + "&&" + invalidDate
													+ "&&" + UUID.randomUUID().toString() 
														+ UUID.randomUUID().toString();
						byte[] content = cru.encrypt_aes(keyContent);
						//根据源文件生成密钥文件
						BufferedOutputStream outBuff = null;
						FileOutputStream output = null;
						try {
							// FileOutputStream creates the file or truncates an existing one of
							// the same name.
							output = new FileOutputStream(file);
							outBuff = new BufferedOutputStream(output);
							
							try {
								outBuff.write(content, 0, content.length);
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							try {
								// Flushing before close moves the buffered bytes into the file;
								// the buffered stream is closed before the one beneath it.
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
}
