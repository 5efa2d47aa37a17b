/*
 * Launches MainApp and MainApp2 through their main methods, finds the frame by its title, and
 * drives its fields and buttons by their position in the component tree. Every component read or
 * change runs on the event thread, while the test thread polls for modal dialogs and answers them.
 * The TemporaryFolder is the only output directory, so its file count shows what a click wrote.
 * Written files are decrypted with the key that CryptUtil itself holds.
 */
package com.huawei.imp.keyfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.imp.keyfile.util.CryptUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the two real windows under a display; modal dialogs are answered from the test thread. */
public class MainAppTest {
	private static final String TITLE = "密钥文件生成器";
	/**
	 * Lower-case hex in 8-4-4-4-12 groups; the key content must end with two such values back to
	 * back.
	 */
	private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

	/**
	 * A fresh, empty directory for each test, so the checks on file counts start at zero.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void disposeAll() throws Exception {
		// Disposes every window on the event thread so that shown() and inDialog() in the next
		// test cannot find a window left over from this one.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void mainShowsCentredFrame() throws Exception {
		MainApp.main(new String[0]);
		JFrame frame = shown();
		Point centre = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		assertEquals(300, frame.getWidth());
		assertEquals(200, frame.getHeight());
		// The frame's top-left corner lies half the size away from the centre; a centre of (960,
		// 540) gives (810, 440).
		assertEquals(new Point(centre.x - 150, centre.y - 100), frame.getLocation());
	}

	@Test
	public void writesKeyFile() throws Exception {
		MainApp.main(new String[0]);
		JFrame frame = shown();
		// The lists follow the depth-first order of all(): field 0 is the user name, field 1 the
		// date and field 2 the written path, while button 0 opens the date dialog and button 1
		// generates the file.
		List<JTextField> fields = all(frame, JTextField.class);
		List<JButton> buttons = all(frame, JButton.class);
		SwingUtilities.invokeAndWait(() -> fields.get(0).setText("li"));
		chooseDate(buttons.get(0), "20271231", JOptionPane.OK_OPTION);
		assertEquals("20271231", fields.get(1).getText());

		click(buttons.get(1));
		approveChooser();
		// Saving runs after the chooser closes, so the test polls until the folder is no longer
		// empty.
		File[] files = await(() -> folder.getRoot().listFiles().length > 0 ? folder.getRoot().listFiles() : null);
		assertEquals(1, files.length);
		// The 13 digits caught in group 1 must appear again inside the decrypted content.
		Matcher name = Pattern.compile("li_(\\d{13})_20271231\\.ke").matcher(files[0].getName());
		assertTrue(files[0].getName(), name.matches());
		String content = decrypt(files[0]);
		assertTrue(content, content.matches("&&li&&" + name.group(1) + "&&20271231&&(" + UUID + "){2}"));
		assertEquals(files[0].getPath(), fields.get(2).getText());
	}

	@Test
	public void refusesBadNameAndMissingDate() throws Exception {
		MainApp.main(new String[0]);
		JFrame frame = shown();
		List<JTextField> fields = all(frame, JTextField.class);
		List<JButton> buttons = all(frame, JButton.class);
		// The underscore alone is enough for a refusal, and answerMessage also checks that no
		// chooser opens.
		SwingUtilities.invokeAndWait(() -> fields.get(0).setText("l_i"));
		click(buttons.get(1));
		answerMessage("使用者姓名不能为空，且名称中不能包含\"_\"字符……");

		SwingUtilities.invokeAndWait(() -> fields.get(0).setText("li"));
		// Cancel in the date dialog leaves the date empty.
		chooseDate(buttons.get(0), "20271231", JOptionPane.CANCEL_OPTION);
		assertEquals("", fields.get(1).getText());
		click(buttons.get(1));
		answerMessage("有效期不能为空……");
		assertEquals(0, folder.getRoot().listFiles().length);
	}

	@Test
	public void writesLicenseFileAndRefusesBlankText() throws Exception {
		MainApp2.main(new String[0]);
		JFrame frame = shown();
		JTextArea area = all(frame, JTextArea.class).get(0);
		JButton save = all(frame, JButton.class).get(0);
		// A newline and Chinese characters check that multi-line text survives the UTF-8 round
		// trip.
		String text = "key line one\n第二行 two";
		SwingUtilities.invokeAndWait(() -> area.setText(text));
		click(save);
		approveChooser();
		File license = new File(folder.getRoot(), "license.ke");
		await(() -> license.exists() ? license : null);
		assertEquals(text, decrypt(license));
		assertEquals(license.getPath(), all(frame, JTextField.class).get(0).getText());

		// Text made only of spaces counts as blank, so the earlier file stays unchanged and the
		// folder still holds one file.
		SwingUtilities.invokeAndWait(() -> area.setText("   "));
		click(save);
		answerMessage("密钥信息不能为空……");
		assertEquals(1, folder.getRoot().listFiles().length);
		assertEquals(text, decrypt(license));
	}

	/** Opens the DateChooser's dialog, types the date and answers it as OK or Cancel would. */
	private static void chooseDate(JButton chooser, String date, int answer) throws Exception {
		// The text is typed into the spinner's editor, and setting the pane's value closes the
		// dialog. On OK, commitEdit in DateChooser then picks up the typed date.
		click(chooser);
		JSpinner spinner = await(() -> inDialog(JSpinner.class));
		SwingUtilities.invokeAndWait(() -> {
			((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setText(date);
			((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, spinner)).setValue(answer);
		});
		// Waits until the dialog is gone so the caller's assertion sees the final field text.
		await(() -> inDialog(JSpinner.class) == null ? true : null);
	}

	private void approveChooser() throws Exception {
		JFileChooser chooser = await(() -> inDialog(JFileChooser.class));
		SwingUtilities.invokeAndWait(() -> {
			// Selects the folder itself; the tests then expect the output file directly inside it.
			chooser.setSelectedFile(folder.getRoot());
			chooser.approveSelection();
		});
	}

	/** Checks the shown message, closes it, and checks that no directory chooser follows. */
	private static void answerMessage(String message) throws Exception {
		JOptionPane pane = await(() -> inDialog(JOptionPane.class));
		assertEquals(message, pane.getMessage());
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		// Checked once, straight after the message closes.
		assertNull(onEdt(() -> inDialog(JFileChooser.class)));
	}

	private static String decrypt(File file) throws Exception {
		// Reads the private key by reflection so the test decrypts with the same bytes the
		// application encrypts with.
		Field key = CryptUtil.class.getDeclaredField("KEY");
		key.setAccessible(true);
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((byte[]) key.get(null), "AES"));
		return new String(cipher.doFinal(Files.readAllBytes(file.toPath())), StandardCharsets.UTF_8);
	}

	private static JFrame shown() throws Exception {
		return await(() -> {
			for (Frame f : Frame.getFrames()) {
				// Both windows use this title, so the same lookup serves MainApp and MainApp2.
				if (f.isShowing() && TITLE.equals(f.getTitle())) {
					return (JFrame) f;
				}
			}
			return null;
		});
	}

	private static <T> T inDialog(Class<T> type) {
		for (Window w : Window.getWindows()) {
			// Returns the first match in the first showing dialog that holds one, or null while no
			// such dialog is up.
			if (w instanceof Dialog && w.isShowing() && !all(w, type).isEmpty()) {
				return all(w, type).get(0);
			}
		}
		return null;
	}

	private static <T> List<T> all(Container c, Class<T> type) {
		// Pre-order and depth-first: a container comes before the components inside it.
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	private static void click(JButton button) {
		// Uses invokeLater because a click that opens a modal dialog does not return until the
		// dialog closes, so invokeAndWait would block the test thread that must answer it.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static <T> T await(Callable<T> probe) throws Exception {
		// A null from the probe means not yet; the probe is retried every 50 ms, and the test
		// fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		T found;
		while ((found = onEdt(probe)) == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		return found;
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		// An exception thrown by the call comes back from get() wrapped in an ExecutionException.
		return task.get();
	}
}
