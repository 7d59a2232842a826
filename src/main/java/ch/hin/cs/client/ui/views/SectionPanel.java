/*
 * Window frame with a left column holding the logo and a detail panel, and a content area holding
 * a title header and a body. When highlightLeftSide is true, the column is white and the footer
 * spans the full width at the bottom. When it is false, the column is gray, the content area gets
 * an 8-pixel left matte border, and the footer sits inside the content area only. Each branch
 * calls createFooter exactly once, so footerPanel is set before any caller can reach accept.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.environment.Environment;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.ActionController;
import ch.hin.cs.client.ui.widgets.ContentPanel;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.JPanelView;
import ch.hin.cs.client.ui.widgets.StepListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Panel used for window border
 */
public class SectionPanel extends JPanelView implements StepListener
{
	private ContentPanel footerPanel;

	private JTextArea descriptionArea;

	private JPanel detailPanel;

	private JPanel bodyPanel;

	private JPanel headerPanel;

	/**
	 * Constructor
	 * 
	 * @param title
	 *          a description displayed in title bar
	 * @param highlightLeftSide
	 */
	public SectionPanel( final String title, final boolean highlightLeftSide )
	{
		super( new BorderLayout() );

		final Color logoPanelColor = highlightLeftSide ? Theme.defaultWhiteColor : Theme.borderGrayColor;
		// createHeader runs here, before the header and body exist, and its initializer assigns
		// detailPanel as a side effect.
		addWrapper( createHeader( logoPanelColor ), BorderLayout.BEFORE_LINE_BEGINS );

		final JPanel contentPanel = SwingHelper.createPanel();
		// The 10-pixel vertical gap separates the header, the body and, in the non-highlighted
		// case, the footer.
		contentPanel.setLayout( new BorderLayout( 0, 10 ) );
		if ( !highlightLeftSide )
		{
			contentPanel.setBorder( BorderFactory.createMatteBorder( 0, 8, 0, 0, Theme.panelColor ) );
		}
		addComponent( contentPanel, BorderLayout.CENTER );

		if ( highlightLeftSide )
		{
			addComponent( createFooter(), BorderLayout.PAGE_END );
		}

		// header
		headerPanel = SwingHelper.createPanel();
		headerPanel.setLayout( new BorderLayout() );
		headerPanel.setBorder( BorderFactory.createEmptyBorder( 13, 13, 13, 13 ) );

		headerPanel.add( createSpacer( 1 ), BorderLayout.BEFORE_LINE_BEGINS );

		descriptionArea = createLargeTextArea( title );
		headerPanel.add( descriptionArea );

		contentPanel.add( headerPanel, BorderLayout.PAGE_START );

		// body
		bodyPanel = SwingHelper.createPanel();
		// There is no top border, so the body follows the header, whose own 13-pixel border
		// already gives the spacing.
		bodyPanel.setBorder( BorderFactory.createEmptyBorder( 0, 13, 13, 13 ) );
		bodyPanel.setLayout( new BorderLayout( 0, 10 ) );

		contentPanel.add( bodyPanel, BorderLayout.CENTER );

		// footer
		if ( !highlightLeftSide )
		{
			contentPanel.add( createFooter(), BorderLayout.PAGE_END );
		}

	}

	/**
	 * Stores the new footer in the field and registers it as step listener, so accept reaches the
	 * same panel that was placed in the layout.
	 */
	private ContentPanel createFooter()
	{
		footerPanel = new ContentPanel();
		footerPanel.setBackground( Theme.panelColor );
		setStepListener( ( StepListener ) footerPanel );
		return footerPanel;
	}

	public JPanel getBodyPanel()
	{
		return bodyPanel;
	}

	public JPanel getDetailPanel()
	{
		return detailPanel;
	}

	public void setDescription( final String text )
	{
		descriptionArea.setText( text );
	}

	/**
	 * Builds the left column in an anonymous GridBagPanel's initializer. The rows are a
	 * fixed-width box, the logo with a 20-pixel border, a detail panel that takes the spare
	 * height, and a 10-pixel space at the bottom.
	 */
	private JPanelView createHeader( final Color color )
	{
		return new GridBagPanel()
		{
			{
				getConstraints().insets = Theme.zeroInsets;

				setBackgroundColor( color );
				final JPanel box = addComponent( SwingHelper.createPanel() );
				final Dimension size = box.getPreferredSize();
				// Forces the width to 180 and keeps the preferred height, which fixes the width of
				// the whole column.
				size.setSize( 180.0, size.getHeight() );
				box.setPreferredSize( size );

				final JPanel logoPanelPanel = new JPanel( new BorderLayout() );
				logoPanelPanel.setBorder( BorderFactory.createEmptyBorder( 20, 20, 20, 20 ) );
				// In a test environment the logo background turns red; otherwise null lets it take
				// the column color.
				final Color background = Environment.isTestEnvironment() ? Color.RED : null;
				logoPanelPanel.setBackground( background );
				logoPanelPanel.add( HinLogo.create() );
				addComponent( logoPanelPanel );

				// detail panel
				nextRow();
				addFiller();
				// BOTH and vertical expand let the detail panel fill the remaining height. They
				// are reset right after so the final spacer row does not stretch.
				getConstraints().fill = GridBagConstraints.BOTH;
				setVerticalExpand( true );
				detailPanel = addComponent( SwingHelper.createPanel() );
				detailPanel.setBackground( null );
				detailPanel.setLayout( new BorderLayout() );
				getConstraints().fill = GridBagConstraints.HORIZONTAL;
				setVerticalExpand( false );

				nextRow();
				addVerticalSpace( 10 );

			}
		};
	}

	@Override
	public void accept( final ActionController vis )
	{
		// The footer size is set again on every accept call, before the controller reaches the
		// footer.
		updateFooterSize();
		footerPanel.accept( vis );
	}

	private void updateFooterSize()
	{
		footerPanel.setPreferredSize( Theme.headerSize );
	}

}
