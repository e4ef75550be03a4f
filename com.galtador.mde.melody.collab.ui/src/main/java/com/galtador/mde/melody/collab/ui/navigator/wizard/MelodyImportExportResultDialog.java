/*
 * Shows the outcome of an import or export in a resizable dialog. At the top sit an info icon and
 * a wrapping message. Below are two equal-width bordered panes, each with a caption, an optional
 * help icon whose tooltip holds extra text, and a read-only scrollable text area in the text font.
 * The constructor only stores the strings, and JFace reads them later when it calls
 * configureShell, createDialogArea and createButtonsForButtonBar as the dialog is created, so
 * setTitle must be called before the dialog is opened.
 */
package com.galtador.mde.melody.collab.ui.navigator.wizard;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class is used to display the result of any Melody Import or Export.
 * It provides two textfield : one with left part and the other one with right part
 */
public class MelodyImportExportResultDialog extends Dialog {

	private String leftString;
	private String rightString;
	/**
	 * The constructor does not set this, so it stays null unless setTitle is called, and null
	 * keeps the base class's shell text.
	 */
	private String title;
	private String informationMessage;
	private String leftLabel;
	private String rightLabel;
	/**
	 * An empty tooltip means that pane gets no help icon; it is checked with isEmpty, so it must
	 * not be null.
	 */
	private String leftTooltip;
	private String rightTooltip;

	/**
	 * Constructor
	 * @param parentShell
	 */
	public MelodyImportExportResultDialog(Shell parentShell, String leftString, String rightString, String leftLabel, String rightLabel, String leftTooltip, String rightTooltip, String informationMessage) {
		super(parentShell);
		this.leftString = leftString;
		this.rightString = rightString;
		this.informationMessage = informationMessage;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		this.leftTooltip = leftTooltip;
		this.rightTooltip = rightTooltip;
	}



	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite mainContainer = (Composite) super.createDialogArea(parent);
		//Message Composite
		Composite messageComposite = new Composite(mainContainer, SWT.NONE);
		// Two columns: the icon on the left and the wrapping message taking the remaining width.
		messageComposite.setLayout(new GridLayout(2, false));
		messageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Label infoIconLabel = new Label(messageComposite, SWT.NONE);
		infoIconLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		infoIconLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO));
		infoIconLabel.setVisible(true);
		Label resultMessageLabel = new Label(messageComposite, SWT.WRAP);
		resultMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		resultMessageLabel.setText(informationMessage);

		//Text Composite
		Composite container = new Composite(mainContainer, SWT.NONE);
		// Equal-width columns give each pane half the width regardless of how long its text is.
		container.setLayout(new GridLayout(2, true));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite leftPane = new Composite(container, SWT.BORDER);
		leftPane.setLayout(new GridLayout(2, false));
		leftPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite rightPane = new Composite(container, SWT.BORDER);
		rightPane.setLayout(new GridLayout(2, false));
		rightPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// With a tooltip, the icon fills column one and the caption column two; without one, the
		// caption sits in column one and column two stays empty. In both cases the text area below
		// spans two columns and starts its own row.
		if (!leftTooltip.isEmpty()) {
			Label imgLblLeft = new Label(leftPane, SWT.NONE);

			imgLblLeft.setImage(JFaceResources.getImage(Dialog.DLG_IMG_HELP));
			imgLblLeft.setToolTipText(leftTooltip);
		}
		Label leftLbl = new Label(leftPane, SWT.NONE);
		leftLbl.setText(leftLabel);
		if (!rightTooltip.isEmpty()) {
			Label imgLblRight = new Label(rightPane, SWT.NONE);

			imgLblRight.setImage(JFaceResources.getImage(Dialog.DLG_IMG_HELP));
			imgLblRight.setToolTipText(rightTooltip);
		}
		Label rightLbl = new Label(rightPane, SWT.NONE);
		rightLbl.setText(rightLabel);

		final Text  leftText = new Text(leftPane, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL  | SWT.H_SCROLL);
		// Replaces the default read-only background with the list background color.
		leftText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridData leftGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		leftText.setLayoutData(leftGridData);
		leftText.setFont(JFaceResources.getTextFont());
		// SWT rejects a null string in setText, so leftString and rightString must be non-null.
		leftText.setText(leftString);

		final Text  rightText = new Text(rightPane, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL  | SWT.H_SCROLL);
		rightText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridData rightGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		rightText.setLayoutData(rightGridData);
		rightText.setFont(JFaceResources.getTextFont());
		rightText.setText(rightString);

		return mainContainer;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#isResizable()
	 */
	protected boolean isResizable() {		
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// This runs once while the shell is configured, so a title set after the dialog opens
		// never reaches the shell.
		if (title != null) {
			shell.setText(title);			
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// OK is the only button and the default one, so Enter closes the dialog with OK_ID as its
		// return code.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		// A fixed starting size that ignores the content; because isResizable returns true, the
		// user can resize it afterwards.
		return new Point(800,500);
	}

	/**
	 * Sets the title shown in the dialog's shell.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
