package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;

/**
 * Shows a small undecorated window with the loader image and a text over a component while a
 * long task runs. The caller hides and disposes the window from getDisplayLoader() when the task
 * ends. The window of a SwingWorker task also has a Cancel button that cancels the worker.
 */
public class AnimationManager {

	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	/** Image file, looked up beside this class */
	private final String m_szImage;

	private JWindow m_loader = null;

	public AnimationManager(String szImage) {
		m_szImage = szImage;
	}

	/**
	 * The window last shown; null before the first display.
	 */
	public Window getDisplayLoader() {
		return m_loader;
	}

	public void displayLoader(String szText, Component parent) {
		showLoader(szText, parent, null);
	}

	/**
	 * As displayLoader, run later on the Swing event thread.
	 */
	public void displayLoaderLater(final String szText, final Component parent) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showLoader(szText, parent, null);
			}
		});
	}

	/**
	 * As displayLoaderLater, with a Cancel button that cancels the worker. The model (of the query
	 * browser or of the SQL worksheet) is not used.
	 */
	public void displayLoaderLater(final String szText, final Component parent, final SwingWorker worker, Object model, final ConnectionManager conn) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JButton cancel = new JButton("Cancel");
				cancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_logger.log("displayLoaderLater()", "Cancel requested, query ID " + conn.getQID());
						worker.cancel(true);
					}
				});
				showLoader(szText, parent, cancel);
			}
		});
	}

	private void showLoader(String szText, Component parent, JButton cancel) {
		final String szMethod = "showLoader()";
		m_logger.log(szMethod, "Started");

		// The window of an earlier display that was not closed goes first.
		if (m_loader != null) {
			m_loader.dispose();
		}

		Window owner = (parent instanceof Window) ? (Window) parent
				: (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);
		m_loader = new JWindow(owner);

		JLabel label = new JLabel(szText, JLabel.CENTER);
		URL urlImage = getClass().getResource(m_szImage);
		if (urlImage != null) {
			label.setIcon(new ImageIcon(urlImage));
		}

		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(label, BorderLayout.CENTER);
		if (cancel != null) {
			panel.add(cancel, BorderLayout.SOUTH);
		}

		m_loader.getContentPane().add(panel);
		m_loader.pack();
		m_loader.setLocationRelativeTo(parent);
		m_loader.setVisible(true);

		m_logger.log(szMethod, "Finished");
	}
}
