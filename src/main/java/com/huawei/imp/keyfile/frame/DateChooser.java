package com.huawei.imp.keyfile.frame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

/**
 * A read-only date field with a small button beside it; the button opens a modal dialog over the
 * owner, and OK writes the chosen date into the field in the given format.
 */
public class DateChooser extends JPanel {
	private JFrame owner;
	//日期格式，如yyyyMMdd
	private String format;
	//选中的日期，未选择时为空
	private JTextField dateTextField = new JTextField();
	private JButton chooseButton = new JButton("...");

	public DateChooser(JFrame owner, String format) {
		this.owner = owner;
		this.format = format;
		setLayout(new BorderLayout());
		// Not editable, so the user can set the date only through the dialog.
		dateTextField.setEditable(false);
		dateTextField.setColumns(10);
		add("Center", dateTextField);
		chooseButton.addActionListener(new ChooseL());
		add("East", chooseButton);
	}

	/**
	 * Text in the given format; stays empty while the dialog is cancelled.
	 */
	public String getText() {
		return dateTextField.getText();
	}

	class ChooseL implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The spinner starts at today; Cancel leaves the field as it was.
			JSpinner spinner = new JSpinner(new SpinnerDateModel());
			// The editor shows and parses with this pattern, so a typed date must match it, e.g.
			// 20271231 for yyyyMMdd.
			spinner.setEditor(new JSpinner.DateEditor(spinner, format));
			int rVal = JOptionPane.showConfirmDialog(owner, spinner, "请选择有效期……",
					JOptionPane.OK_CANCEL_OPTION);
			if (rVal == JOptionPane.OK_OPTION) {
				try {
					// A date typed into the spinner counts too; text that does not parse
					// leaves the spinner's last valid date.
					spinner.commitEdit();
				} catch (ParseException e1) {
				}
				// The field uses the same pattern as the spinner editor, so a typed 20271231 comes
				// back as 20271231.
				dateTextField.setText(new SimpleDateFormat(format).format(spinner.getValue()));
			}
		}
	}
}
